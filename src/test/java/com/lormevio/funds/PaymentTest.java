/*
 * Walks the payment flow screen by screen under Robolectric against the shared test backend. The
 * path runs from the guide through step one's form, with its city picker and three server checks,
 * to step two's cost and order, then the pay page, the result, the records list and the detail.
 * Screens are chained through followTo, city choices are returned to step one by hand with
 * receiveResult, and list dialogs are tapped through their decor view. Requests are checked
 * through TestFund.backend.last, keyed by request path, and visible text through the text helpers,
 * which lay out a view tree before searching it. The mine tab test places its own order through
 * step two first, so the records list has an unpaid entry to show.
 */
package com.lormevio.funds;

import static com.lormevio.funds.StartTest.followTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The payment service: guide, step 1 (city, identity, the three checks), step 2 (cost, order), records and detail. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The account every test signs in with; step one is also filled with other phone numbers to
     * exercise the phone check, but the signed-in account stays this one.
     */
    private static final String PHONE = "13800000001";
    /**
     * Entered in lower case by fillStepOne; step one shows it upper-cased and grouped, and the
     * order detail shows it exactly as written here.
     */
    private static final String ID_CARD = "11010519491231002X";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theGuideListsItsArticlesAndAsksASignedOutUserToSignInBeforeStepOne() {
        PaymentGuideActivity guide = Robolectric.buildActivity(PaymentGuideActivity.class).setup().get();
        ViewGroup articles = guide.findViewById(R.id.payment_guide_course_layout);
        Wait.until(() -> articles.getChildCount() > 0);
        // The article title text has no listener of its own, so click climbs from it to the row
        // that has one.
        click(text(articles, "广州市代缴指南"));
        // getNextStartedActivity also removes the intent from the queue, so the later null check
        // sees only what the submit button started.
        Intent web = shadowOf(guide).getNextStartedActivity();
        assertEquals("广州市代缴指南", web.getStringExtra(WebActivity.WEBPAGE_TITLE));

        guide.findViewById(R.id.payment_guide_submit).performClick();
        // While signed out, submit shows the login box fragment and a toast, and starts nothing.
        Wait.until(() -> guide.getSupportFragmentManager().findFragmentByTag("LoginBoxFragment") != null);
        assertEquals("请先登录后再操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());

        // After signing in through the test backend the same guide instance is reused, and its
        // submit now opens step one.
        TestFund.backend.signIn(app, PHONE);
        guide.findViewById(R.id.payment_guide_submit).performClick();
        followTo(guide, PaymentStep1Activity.class);
    }

    @Test
    public void stepOneTakesProvinceThenCityAndTheFormAndPassesTheThreeChecksToStepTwo() {
        PaymentStep1Activity step1 = stepOne();
        fillStepOne(step1, "西安市", "13912345678");
        PaymentStep2Activity step2 = next(step1);
        // The hint shows the allowed base range that step two received for the chosen city.
        assertEquals("范围1800.0-20000.0",
                ((EditText) step2.findViewById(R.id.payment_initial)).getHint().toString());
        // The three checks run in order: phone, then period for the payment city, then basic info
        // with the household type; each assertion reads the parameters the backend last received
        // on that path.
        assertEquals("13912345678", TestFund.backend.last.get("/payment/checkPhone.go").get("personalMobile"));
        assertEquals("610100", TestFund.backend.last.get("/payment/period.go").get("tocity"));
        assertEquals("1", TestFund.backend.last.get("/payment/basicInfo.go").get("regResidenceProperty"));
    }

    @Test
    public void stepOneKeepsNextOffWhileAFieldIsEmpty() {
        PaymentStep1Activity step1 = stepOne();
        fillStepOne(step1, "广州市", PHONE);
        View next = step1.findViewById(R.id.payment_next_btn);
        // With every field filled next is enabled; a company name of a lone space counts as empty
        // and turns it off again.
        assertTrue(next.isClickable());
        ((EditText) step1.findViewById(R.id.payment_company_name)).setText(" ");
        assertFalse(next.isClickable());
    }

    @Test
    public void aPhoneTheServiceDoesNotSupportStopsAtTheFirstCheck() {
        PaymentStep1Activity step1 = stepOne();
        fillStepOne(step1, "广州市", "14512345678");
        step1.findViewById(R.id.payment_next_btn).performClick();
        Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("不支持代缴业务"));
        // No period request means the chain stopped at the phone check, and no screen was started.
        assertNull(TestFund.backend.last.get("/payment/period.go"));
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void aCityWithoutTheServiceFailsTheSecondCheck() {
        PaymentStep1Activity step1 = stepOne();
        fillStepOne(step1, "宝鸡市", PHONE);
        step1.findViewById(R.id.payment_next_btn).performClick();
        Wait.until(() -> "宝鸡市暂未开通代缴服务".equals(ShadowToast.getTextOfLatestToast()));
        // The period check failed, so the basic info check was never sent.
        assertNull(TestFund.backend.last.get("/payment/basicInfo.go"));
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void stepTwoComputesTheCostSubmitsTheOrderAndEndsUnpaidOnTheResultScreen() throws Exception {
        HomeTest.launch(); // stays open behind the payment screens
        PaymentStep1Activity step1 = stepOne();
        fillStepOne(step1, "广州市", PHONE);
        PaymentStep2Activity step2 = next(step1);
        TextView amount = step2.findViewById(R.id.payment_amount);
        TextView fee = step2.findViewById(R.id.payment_rate);

        ((EditText) step2.findViewById(R.id.payment_initial)).setText("5000");
        Wait.until(() -> "3660.00".equals(amount.getText().toString())); // 5000 x 24% x 3 + 3 x 20
        step2.findViewById(R.id.payment_service_period_layout).performClick();
        // Choosing 12 months at 240 re-costs the total: 5000 x 24% x 12 + 240 = 14400 + 240 =
        // 14640.00.
        pick("12个月(240元)");
        Wait.until(() -> "14640.00".equals(amount.getText().toString()));

        step2.findViewById(R.id.payment_ss_switch).performClick();
        assertEquals(View.VISIBLE, step2.findViewById(R.id.payment_ss_layout).getVisibility());
        // Turning social security on clears the total until a base for it is entered.
        assertEquals("", amount.getText().toString());
        ((EditText) step2.findViewById(R.id.payment_ss_initial)).setText("4000");
        Wait.until(() -> "18330.00".equals(amount.getText().toString())); // + 4000 x 30% x 3 + 3 x 30
        // The fee line sums both service fees: 240 for the twelve months plus 3 x 30 = 90 for
        // social security, giving 330.00.
        assertEquals("330.00", fee.getText().toString());

        step2.findViewById(R.id.payment_sumbit_btn).performClick();
        // Submitting waits on the backend, so the test polls until the pay page's intent has been
        // queued.
        Wait.until(() -> shadowOf(step2).peekNextStartedActivity() != null);
        WebActivity pay = followTo(step2, WebActivity.class);
        // the pay page as the web view posts for it takes no money; a tap on its link, and the redirect that answers it
        WebView web = pay.findViewById(R.id.alipay_web_view);
        // Fetches the pay page by hand as the web view would: a POST of the intent's post string
        // to the intent's URL, read back as UTF-8.
        HttpURLConnection page = (HttpURLConnection) new URL(pay.getIntent().getStringExtra(WebActivity.WEBPAGE_URL)).openConnection();
        page.setDoOutput(true);
        page.getOutputStream().write(pay.getIntent().getStringExtra(WebActivity.WEBPAGE_POST_STR).getBytes(StandardCharsets.UTF_8));
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("不收款"));
        // The greedy leading .* makes the regex keep the last <a href> in the page; with links to
        // /a and then /b it yields /b. The client must return true, meaning it takes the link
        // over, and the next step reads the URL it then loaded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, html.replaceAll("(?s).*<a href=\"([^\"]*)\".*", "$1")));
        HttpURLConnection back = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed so that the Location header of the answer can be handed to
        // the client as the next link to handle.
        back.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back.getHeaderField("Location"));
        // The final URL is passed through shouldInterceptRequest; after that the pay screen starts
        // the result screen, and both steps must already be finishing.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, shadowOf(web).getLastLoadedUrl());
        Wait.until(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertTrue(step1.isFinishing() && step2.isFinishing());

        PaymentSuccessActivity result = followTo(pay, PaymentSuccessActivity.class);
        // The pay page took no money, so the result reports failure and the order stays unpaid in
        // its detail.
        assertEquals("支付失败", ((TextView) result.findViewById(R.id.gjj_payment_result_tip)).getText().toString());
        result.findViewById(R.id.gjj_payment_detail_link).performClick();
        PaymentDetailActivity detail = followTo(result, PaymentDetailActivity.class);
        TextView status = detail.findViewById(R.id.gjj_payment_status);
        Wait.until(() -> status.getText().length() > 0);
        assertEquals("待支付", status.getText().toString());
        // The detail echoes the whole order: the 18330.00 total, the step-one person and city,
        // both bases and the 12-month period, and it offers continue-pay while unpaid.
        assertEquals("18330.00", text(detail, R.id.gjj_payment_amount));
        assertEquals("张三", text(detail, R.id.gjj_payment_name));
        assertEquals(ID_CARD, text(detail, R.id.gjj_payment_idcard));
        assertEquals("广东省广州市", text(detail, R.id.gjj_payment_city));
        assertEquals("5000", text(detail, R.id.gjj_payment_initial));
        assertEquals("12", text(detail, R.id.gjj_payment_period));
        assertEquals("4000", text(detail, R.id.ss_payment_initial));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gjj_payment_continue_pay).getVisibility());
    }

    @Test
    public void aBaseOutsideItsRangeIsNotCostedAndSubmitSaysWhy() {
        PaymentStep1Activity step1 = stepOne();
        fillStepOne(step1, "广州市", PHONE);
        PaymentStep2Activity step2 = next(step1);
        ((EditText) step2.findViewById(R.id.payment_initial)).setText("40000");
        step2.findViewById(R.id.payment_sumbit_btn).performClick();
        assertEquals("缴存基数不能大于30000.0", ShadowToast.getTextOfLatestToast());
        assertNull(TestFund.backend.last.get("/payment/calcCost.go"));
        assertEquals("", ((TextView) step2.findViewById(R.id.payment_amount)).getText().toString());
    }

    @Test
    public void theMineTabListsTheUsersOrdersUnpaidAndOpensARecordsDetail() {
        PaymentStep1Activity step1 = stepOne();
        fillStepOne(step1, "西安市", PHONE);
        PaymentStep2Activity step2 = next(step1);
        ((EditText) step2.findViewById(R.id.payment_initial)).setText("2000");
        // A 2000 base is inside the range for this city and is costed to 1500.00 before the order
        // is placed.
        Wait.until(() -> "1500.00".equals(((TextView) step2.findViewById(R.id.payment_amount)).getText().toString()));
        step2.findViewById(R.id.payment_sumbit_btn).performClick();
        Wait.until(() -> shadowOf(step2).peekNextStartedActivity() != null);

        // A fresh home screen is built to reach the mine tab; the order above belongs to the same
        // signed-in account.
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        home.findViewById(R.id.gjj_mine_layout).performClick();
        // The mine tab's content is added after the click, so the records row is polled for before
        // it is tapped.
        Wait.until(() -> home.findViewById(R.id.usercenter_mypayment_layout) != null);
        home.findViewById(R.id.usercenter_mypayment_layout).performClick();
        PaymentRecordsActivity records = followTo(home, PaymentRecordsActivity.class);
        ViewGroup list = records.findViewById(R.id.list);
        // Rows come from the backend, so the list is searched after each layout pass until the
        // unpaid status appears.
        Wait.until(() -> text(list, "待支付") != null);
        assertNotNull(text(list, "公积金缴存"));
        assertNotNull(text(list, "1500.00"));

        click(text(list, "待支付"));
        PaymentDetailActivity detail = followTo(records, PaymentDetailActivity.class);
        Wait.until(() -> text(detail, R.id.gjj_payment_status).length() > 0);
        assertEquals("陕西省西安市", text(detail, R.id.gjj_payment_city));
        // This order had no social security, so its detail hides that section, and the city is the
        // one picked in step one.
        assertEquals(View.GONE, detail.findViewById(R.id.ss_payment_layout).getVisibility());
    }

    /** Step 1 as the payment guide's button opens it for a signed-in user. */
    private PaymentStep1Activity stepOne() {
        // Signing in first makes the guide's submit go straight to step one instead of the login
        // box.
        TestFund.backend.signIn(app, PHONE);
        PaymentGuideActivity guide = Robolectric.buildActivity(PaymentGuideActivity.class).setup().get();
        guide.findViewById(R.id.payment_guide_submit).performClick();
        return followTo(guide, PaymentStep1Activity.class);
    }

    /** Fills step 1: payment city in its province, the person, and a town household in 广州市. */
    private static void fillStepOne(PaymentStep1Activity step1, String city, String phone) {
        // The payment city decides which province is tapped in the picker and, in step two, the
        // base range offered.
        chooseCity(step1, R.id.payment_city_layout, city);
        ((EditText) step1.findViewById(R.id.payment_name)).setText("张三");
        ((EditText) step1.findViewById(R.id.payment_idcard)).setText(ID_CARD.toLowerCase());
        assertEquals("110105 1949 1231 002X", text(step1, R.id.payment_idcard));
        ((EditText) step1.findViewById(R.id.payment_mobile_number)).setText(phone);
        ((EditText) step1.findViewById(R.id.payment_company_name)).setText("某某科技有限公司");
        // The household area is 广州市 and the type is picked from the list dialog, whatever the
        // payment city is.
        chooseCity(step1, R.id.payment_census_area_layout, "广州市");
        step1.findViewById(R.id.payment_census_type_layout).performClick();
        pick("城镇户口");
    }

    private static void chooseCity(PaymentStep1Activity step1, int row, String city) {
        step1.findViewById(row).performClick();
        // The request is peeked, not taken, before followTo, so the same intent can carry the
        // result back to step one afterwards.
        Intent request = shadowOf(step1).peekNextStartedActivityForResult().intent;
        PaymentCitiesActivity cities = followTo(step1, PaymentCitiesActivity.class);
        ViewGroup list = cities.findViewById(R.id.city_list);
        // Only the two provinces the tests use are handled: 广州市 is looked for under 广东省 and any
        // other city under 陕西省.
        String province = city.equals("广州市") ? "广东省" : "陕西省";
        Wait.until(() -> text(list, province) != null);
        // Tapping a province refills the same list with its cities, so the second wait searches
        // the same list view.
        click(text(list, province));
        Wait.until(() -> text(list, city) != null);
        click(text(list, city));
        assertTrue(cities.isFinishing());
        // Robolectric does not pass a finished activity's result back on its own, so the picker's
        // result code and intent are delivered to step one here.
        shadowOf(step1).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    private static PaymentStep2Activity next(PaymentStep1Activity step1) {
        step1.findViewById(R.id.payment_next_btn).performClick();
        // Next runs the three checks against the backend before starting step two, so the test
        // waits for that start.
        Wait.until(() -> shadowOf(step1).peekNextStartedActivity() != null);
        return followTo(step1, PaymentStep2Activity.class);
    }

    /** Taps a row of the list picker dialog that is showing. */
    private static void pick(String item) {
        // Only the newest dialog's decor view is searched, so the picker must be the last dialog
        // shown.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(text((ViewGroup) root, item));
    }

    /** Taps the view, as its nearest ancestor that listens for taps receives it. */
    private static void click(View v) {
        assertNotNull(v);
        // Rows often put the listener on a container rather than on the text, so the walk climbs
        // parents until one listens; a view with no listening ancestor ends in an exception once
        // the walk leaves the view tree.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * The view with this id must be a TextView, or the cast fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view showing exactly this text, after a layout pass. */
    private static TextView text(ViewGroup root, String s) {
        // Measuring and laying out at a fixed 1080 x 1920 makes list views create and bind their
        // rows, which they do not hold as children before a layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, s);
    }

    /**
     * Searches depth-first in child order and matches the whole text exactly; the first match
     * wins, and null means no view below shows it.
     */
    private static TextView find(ViewGroup root, String s) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View c = root.getChildAt(i);
            if (c instanceof TextView && s.equals(((TextView) c).getText().toString())) {
                return (TextView) c;
            }
            TextView t = c instanceof ViewGroup ? find((ViewGroup) c, s) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
