/*
 * Drives the fund app's loan calculator, its multi-page estimate form and the guide screens under
 * Robolectric, and checks the shown figures against sums worked by hand in the comments. Each test
 * reaches its screen the way a user would: either a home entry run through NetEntryHelper, or a
 * tap on the home grid after a city is chosen. The form helpers treat LoanCalcActivity pages and
 * items as plain child indexes of its main layout, so fill, item and submit all depend on that
 * order. Asynchronous results are polled with Wait.until, and sent requests are read back from
 * TestFund.backend.last by request path and then parameter name.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

/** Mortgage calculator, the multi-page loan and extraction estimates, and the guides. */
@RunWith(RobolectricTestRunner.class)
public class CalcTest {

    /** Opens a home entry the way NetEntryHelper opens its intent target. */
    private static <T extends Activity> T openEntry(String title, Class<T> type) {
        // Builds a fully set-up home so executeEntryAction has a fragment manager to work with.
        // The entry carries type 1 and an intent: URI target whose component is the requested
        // class, and followTo turns the activity it starts into the returned instance.
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        GjjHomeEntryItemData entry = new GjjHomeEntryItemData();
        entry.setType(1);
        entry.setTitle(title);
        entry.setTarget("intent:#Intent;component=pkg/" + type.getName() + ";end");
        NetEntryHelper.executeEntryAction(home, home.getSupportFragmentManager(), entry);
        return StartTest.followTo(home, type);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap: only a clickable view takes it. */
    private static void tap(View v) {
        // performClick still runs the listener on a view that is not clickable, so this check is
        // what makes a disabled button fail the test.
        assertTrue("clickable", v.isClickable());
        v.performClick();
    }

    /** Picks row {@code row} of the list picker dialog just shown. */
    private static void pick(int row) {
        // Reads only the most recent dialog, so it must be called straight after the tap that
        // opens the picker; the row view is built from the adapter and clicked directly.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.getAdapter().getView(row, null, list).performClick();
    }

    @Test
    public void mortgageCalculatorComputesHousingFundBusinessAndMixedLoansWithTheBackendRates() {
        LoanCalculatorActivity calc = openEntry("房贷计算器", LoanCalculatorActivity.class);
        // Every figure below depends on the loaded rates, so nothing is typed until the rate label
        // shows the first one.
        Wait.until(() -> text(calc, R.id.business_rate).startsWith("2015")); // the first backend rate

        // Housing fund, 10万 for 1 year at the ≤5-year rate 2.75%, equal principal (等额本金):
        // first month 100000/12 + 100000*0.0275/12 = 8333.33 + 229.17 = 8562.50,
        // interest 100000*0.0275/12 * 13/2 = 1489.58, total 101489.58.
        type(calc, R.id.gjj_amount_edit, "10");
        type(calc, R.id.gjj_years_edit, "1");
        calc.findViewById(R.id.gjj_replayment_layout).performClick();
        // Row 1 of the repayment picker is the equal-principal method, which makes the first month
        // the largest payment and sets the figures asserted next.
        pick(1);
        tap(calc.findViewById(R.id.loan_gjj_resubmit));
        assertEquals("首月还款:", text(calc, R.id.gjj_replayment_first_tip));
        assertEquals("8562.50", text(calc, R.id.gjj_replayment_first));
        assertEquals("1489.58", text(calc, R.id.gjj_replayment_interest));
        assertEquals("101489.58", text(calc, R.id.gjj_replayment_amount));
        // 1 year × 12 gives the 12 months shown.
        assertEquals("12", text(calc, R.id.gjj_replayment_month));

        // Business, 100万 for 20 years at the picked rate 4.41%, equal instalments:
        // r = 0.0441/12 = 0.003675, n = 240, payment = 1000000*r*(1+r)^240/((1+r)^240-1) = 6278.02.
        ((ViewGroup) calc.findViewById(R.id.loan_page_tab_button)).getChildAt(1).performClick();
        // The tab clicked just above is child 1, the business page; amounts are in units of
        // 10,000, so 100 is 1,000,000.
        type(calc, R.id.business_amount_edit, "100");
        type(calc, R.id.business_years_edit, "20");
        calc.findViewById(R.id.business_rate_layout).performClick();
        // Row 1 of the rate picker is the benchmark times 0.9: 4.90% × 0.9 = 4.41%, the rate in
        // the worked payment.
        pick(1);
        assertEquals("基准利率9折", text(calc, R.id.business_rate));
        tap(calc.findViewById(R.id.loan_business_resubmit));
        assertEquals("6278.02", text(calc, R.id.business_replayment_first));
        // The total is the unrounded payment times 240, 6278.0158 × 240 = 1506723.79, not the
        // shown 6278.02 × 240 = 1506724.80, so rounding happens only on display.
        assertEquals("1506723.79", text(calc, R.id.business_replayment_amount));
        assertEquals("240", text(calc, R.id.business_replayment_month));

        // Mixed: 10万 fund 1 year at 2.75% (8457.986/month) + 10万 business 1 year at 4.90% (8556.166/month)
        // = 17014.152/month; interest 17014.152 * 12 - 200000 = 4169.83.
        ((ViewGroup) calc.findViewById(R.id.loan_page_tab_button)).getChildAt(2).performClick();
        // Child 2 of the tab bar is the mixed page; no rate is picked on it, and the worked sum
        // above uses 4.90% for the business part.
        type(calc, R.id.mix_gjj_amount_edit, "10");
        type(calc, R.id.mix_gjj_years_edit, "1");
        type(calc, R.id.mix_business_amount_edit, "10");
        type(calc, R.id.mix_business_years_edit, "1");
        tap(calc.findViewById(R.id.loan_mix_resubmit));
        // 17014.152 rounds to the two decimals shown.
        assertEquals("17014.15", text(calc, R.id.mix_replayment_first));
        assertEquals("4169.83", text(calc, R.id.mix_replayment_interest));
    }

    @Test
    public void mortgageCalculatorRefusesAnEmptyZeroOrOutOfRangeAmount() {
        LoanCalculatorActivity calc = openEntry("房贷计算器", LoanCalculatorActivity.class);
        Wait.until(() -> text(calc, R.id.business_rate).startsWith("2015")); // the first backend rate
        type(calc, R.id.gjj_years_edit, "10");
        // While the amount box is empty the button is not clickable, so the test checks that state
        // rather than tapping.
        assertFalse("no amount, no calculation", calc.findViewById(R.id.loan_gjj_resubmit).isClickable());

        type(calc, R.id.gjj_amount_edit, "0");
        // Zero gets past the clickable gate but is refused on submit, with the message set as the
        // amount box's error.
        tap(calc.findViewById(R.id.loan_gjj_resubmit));
        assertEquals("贷款金额不能为0！", ((EditText) calc.findViewById(R.id.gjj_amount_edit)).getError().toString());

        type(calc, R.id.gjj_amount_edit, "10");
        type(calc, R.id.gjj_years_edit, "31");
        tap(calc.findViewById(R.id.loan_gjj_resubmit));
        assertEquals("贷款年限不能大于30年！", ((EditText) calc.findViewById(R.id.gjj_years_edit)).getError().toString());
        // The result keeps its "--" placeholder, showing that the rejected term produced no
        // calculation.
        assertEquals("--", text(calc, R.id.gjj_replayment_amount));
    }

    @Test
    public void theHousingFundRateRowShowsTheRateTheTermTypedUses() {
        // Unlike openEntry, this path taps the entry labelled 房贷计算器 in the home grid.
        FundHomeActivity home = HomeTest.launch();
        HomeTest.click(home.findViewById(R.id.gjj_entry), "房贷计算器");
        LoanCalculatorActivity calc = StartTest.followTo(home, LoanCalculatorActivity.class);
        Wait.until(() -> text(calc, R.id.business_rate).startsWith("2015")); // the rates arrived
        type(calc, R.id.gjj_years_edit, "4");
        // The rate field follows the typed term as it changes, with no submit in between.
        assertEquals("2.75%", text(calc, R.id.gjj_rate_edit)); // five years or less
        type(calc, R.id.gjj_years_edit, "20");
        assertEquals("3.25%", text(calc, R.id.gjj_rate_edit)); // over five years
    }

    /** The edit box of item {@code item} on page {@code page} of the calculator form. */
    private static View item(LoanCalcActivity form, int page, int item) {
        // Each page is a ScrollView child of the main layout whose single LinearLayout holds the
        // items in order; any change to that layout shifts every index the tests pass in.
        ScrollView pageView = (ScrollView) ((ViewGroup) form.findViewById(R.id.loan_calc_main_layout)).getChildAt(page);
        return ((LinearLayout) pageView.getChildAt(0)).getChildAt(item);
    }

    /**
     * Each item has its own loan_calc_edit, so the lookup is scoped to the item and not to the
     * activity.
     */
    private static void fill(LoanCalcActivity form, int page, int item, String text) {
        ((EditText) item(form, page, item).findViewById(R.id.loan_calc_edit)).setText(text);
    }

    private static View submitButton(LoanCalcActivity form, int page) {
        // Scoped to the page because each page carries its own loan_calc_submit button.
        return ((ViewGroup) form.findViewById(R.id.loan_calc_main_layout)).getChildAt(page).findViewById(R.id.loan_calc_submit);
    }

    private static void submit(LoanCalcActivity form, int page) {
        tap(submitButton(form, page));
    }

    @Test
    public void loanGuideEstimatesTheLoanFromTheMultiPageFormAndShowsIt() {
        // The city is stored before the guide opens because the guide decides from it whether to
        // offer an estimate, as the 029 test below shows.
        Utility.setSpData(RuntimeEnvironment.getApplication(), "PARAMS_USER_CITYCODE", "021"); // 上海, chosen
        LoanGuideActivity guide = openEntry("贷款指南", LoanGuideActivity.class);
        // The button reads 开始测算 before any estimate and 重新测算 after one, as the last assertion
        // checks.
        assertEquals("开始测算", text(guide, R.id.loan_guide_resubmit));
        tap(guide.findViewById(R.id.loan_guide_resubmit));
        LoanCalcActivity form = StartTest.followTo(guide, LoanCalcActivity.class);

        // Page 1: balance, monthly deposit 1000 元; married (the switch opens the spouse page).
        fill(form, 0, 0, "50000");
        fill(form, 0, 1, "1000");
        // Item 7 of page 0 holds the married switch; turning it on adds page 1, the spouse page,
        // to the flow.
        item(form, 0, 7).findViewById(R.id.loan_calc_switch).performClick();
        submit(form, 0);
        // Page 2, the spouse: balance, monthly deposit 500 元.
        fill(form, 1, 0, "20000");
        fill(form, 1, 1, "500");
        submit(form, 1);
        // Page 3: price 100万, 30 years (default), first home.
        fill(form, 2, 0, "100");
        submit(form, 2);

        // Stand-in rule: min(1000000 * 70%, (1000 + 500) * 12 * 30) = min(700000, 540000) = 540000.
        Wait.until(form::isFinishing);
        // The price goes out in yuan as a double's string: 100 × 10,000 = 1000000.0.
        assertEquals("1000000.0", TestFund.backend.last.get("/gjj/loanCalc.go").get("fund"));
        Wait.until(() -> "540000".equals(text(guide, R.id.loan_guide_loanmoney)));
        assertEquals("重新测算", text(guide, R.id.loan_guide_resubmit));
    }

    @Test
    public void theFormRefusesAnEmptyOrOutOfRangeAmountAndSendsNothing() {
        Utility.setSpData(RuntimeEnvironment.getApplication(), "PARAMS_USER_CITYCODE", "0571"); // 杭州
        LoanGuideActivity guide = openEntry("贷款指南", LoanGuideActivity.class);
        tap(guide.findViewById(R.id.loan_guide_resubmit));
        LoanCalcActivity form = StartTest.followTo(guide, LoanCalcActivity.class);
        assertFalse("empty balance: next is off", submitButton(form, 0).isClickable());
        // With the switch left off, submitting page 0 leads to page 2, so the spouse page is never
        // filled.
        fill(form, 0, 0, "3000");
        submit(form, 0);
        fill(form, 2, 0, "100");
        fill(form, 2, 1, "31");
        submit(form, 2);
        // 31 years is refused on page 2 with the error set on the term item's edit box.
        assertEquals("不能大于30年", ((EditText) item(form, 2, 1).findViewById(R.id.loan_calc_edit)).getError().toString());
        // Waiting on an always-true condition lets queued work run once, so a request sent by
        // mistake would be recorded before the null check.
        Wait.until(() -> true);
        assertNull(TestFund.backend.last.get("/gjj/loanCalc.go"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void extractGuideEstimatesTheDrawFromTheBalanceAndRent() {
        Utility.setSpData(RuntimeEnvironment.getApplication(), "PARAMS_USER_CITYCODE", "021");
        ExtractGuideActivity guide = openEntry("提取指南", ExtractGuideActivity.class);
        tap(guide.findViewById(R.id.extract_guide_resubmit));
        LoanCalcActivity form = StartTest.followTo(guide, LoanCalcActivity.class);
        fill(form, 0, 0, "30000");
        // Purpose 租房 (the second choice) shows the rent box.
        ((ViewGroup) item(form, 0, 1).findViewById(R.id.loan_calc_radio_group)).getChildAt(1).performClick();
        // Item 3 is the rent box that the 租房 choice reveals; 2000 a month is 24000 a year.
        fill(form, 0, 3, "2000");
        submit(form, 0);

        // Stand-in rule: min(balance 30000, rent 2000 * 12 = 24000) = 24000.
        Wait.until(() -> "24000".equals(text(guide, R.id.extract_guide_money)));
        // The rent is sent under the parameter name chummage.
        assertEquals("2000", TestFund.backend.last.get("/gjj/extractCalc.go").get("chummage"));
    }

    /** Home toolbar → city list → the city, as CityTest does; the home gets the result. */
    private static void chooseCity(FundHomeActivity home, String city) {
        home.findViewById(R.id.toolbar_city).performClick();
        // The started intent is peeked before followTo takes the chooser, because receiveResult
        // needs it to deliver the chooser's result code and data back to the home.
        Intent open = shadowOf(home).peekNextStartedActivityForResult().intent;
        CityChooseActivity choose = StartTest.followTo(home, CityChooseActivity.class);
        ListView list = choose.findViewById(R.id.list);
        Wait.until(() -> HomeTest.texts(list, R.id.city_choose_group_item).contains(city));
        HomeTest.click(list, city);
        shadowOf(home).receiveResult(open, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    /** Taps the home entry {@code title} and then the guide's estimate button; returns the guide. */
    private static <T extends Activity> T openEstimate(FundHomeActivity home, String title, Class<T> type, int button) {
        // Going through the home grid means the city chosen on the home decides what the guide
        // offers.
        HomeTest.click(home.findViewById(R.id.gjj_entry), title);
        T guide = StartTest.followTo(home, type);
        tap(guide.findViewById(button));
        return guide;
    }

    @Test
    public void beijingAndShanghaiChosenOnTheHomeOfferBothEstimatesAndShowTheirResults() {
        FundHomeActivity home = HomeTest.launch();
        chooseCity(home, "北京市");
        // Following the extract button into a form shows Beijing offers that estimate; the form
        // itself is left unused.
        StartTest.followTo(openEstimate(home, "提取指南", ExtractGuideActivity.class, R.id.extract_guide_resubmit),
                LoanCalcActivity.class);
        LoanGuideActivity beijing = openEstimate(home, "贷款指南", LoanGuideActivity.class, R.id.loan_guide_resubmit);
        LoanCalcActivity form = StartTest.followTo(beijing, LoanCalcActivity.class);
        fill(form, 0, 0, "1000"); // monthly deposit; single, so the spouse page is skipped
        submit(form, 0);
        fill(form, 2, 0, "100");
        submit(form, 2);
        // min(1000000 * 70%, 1000 * 12 * 30) = 360000
        Wait.until(() -> "360000".equals(text(beijing, R.id.loan_guide_loanmoney)));

        chooseCity(home, "上海市");
        // After switching to Shanghai, the loan guide's button leads to a form, showing that
        // estimate is offered there as well.
        StartTest.followTo(openEstimate(home, "贷款指南", LoanGuideActivity.class, R.id.loan_guide_resubmit),
                LoanCalcActivity.class);
        ExtractGuideActivity shanghai = openEstimate(home, "提取指南", ExtractGuideActivity.class, R.id.extract_guide_resubmit);
        form = StartTest.followTo(shanghai, LoanCalcActivity.class);
        fill(form, 0, 0, "30000"); // balance; purpose 买房 (the first choice), price 2万
        // Item 2 is the price box for the purchase purpose; 2 means 20,000.
        fill(form, 0, 2, "2");
        submit(form, 0);
        // min(balance 30000, price 20000) = 20000
        Wait.until(() -> "20000".equals(text(shanghai, R.id.extract_guide_money)));
    }

    /** Opens guide item {@code i} and returns the page its WebActivity was given, fetched from the stand-in. */
    private static String openCourse(Activity guide, int layoutId, int i) throws Exception {
        // Guide items load asynchronously, so the layout must have children before one is clicked.
        Wait.until(() -> ((ViewGroup) guide.findViewById(layoutId)).getChildCount() > 0);
        ((ViewGroup) guide.findViewById(layoutId)).getChildAt(i).performClick();
        WebActivity web = StartTest.followTo(guide, WebActivity.class);
        String url = web.getIntent().getStringExtra(WebActivity.WEBPAGE_URL);
        // The \\A delimiter makes next() return the whole stream as one token, so the full page
        // body is read.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The title is prefixed with a bar so callers can match title and body in one string.
            return web.getIntent().getStringExtra(WebActivity.WEBPAGE_TITLE) + "|" + in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void guideItemsOpenTheirPagesAndACityWithNoLocalCalculatorShowsNone() throws Exception {
        Utility.setSpData(RuntimeEnvironment.getApplication(), "PARAMS_USER_CITYCODE", "029"); // 西安
        LoanGuideActivity loan = openEntry("贷款指南", LoanGuideActivity.class);
        // For this city the no-support panel shows and the estimate button is gone, while the
        // guide items stay available.
        assertEquals(View.VISIBLE, loan.findViewById(R.id.loan_guide_nosupport_layout).getVisibility());
        assertEquals(View.GONE, loan.findViewById(R.id.loan_guide_resubmit).getVisibility());
        // two items and the divider between them: the second item is child 2
        assertTrue(openCourse(loan, R.id.loan_guide_course_layout, 2).matches("公积金贷款办理流程\\|<html>.*办理流程.*"));
        // The loan guide's items are requested with measuresType 1 and the payment guide's with 2,
        // as checked below.
        assertEquals("1", TestFund.backend.last.get("/gjj/guide.go").get("measuresType"));

        ExtractGuideActivity extract = openEntry("提取指南", ExtractGuideActivity.class);
        assertEquals(View.VISIBLE, extract.findViewById(R.id.extract_guide_nosupport_layout).getVisibility());
        assertTrue(openCourse(extract, R.id.extract_guide_course_layout, 0).startsWith("公积金提取办理流程|<html>"));

        PaymentGuideActivity payment = openEntry("缴存指南", PaymentGuideActivity.class);
        // The payment guide offers no estimate, so only its first item's page is checked, by its
        // title.
        assertTrue(openCourse(payment, R.id.payment_guide_course_layout, 0).startsWith("广州市代缴指南|"));
        assertEquals("2", TestFund.backend.last.get("/gjj/guide.go").get("measuresType"));
    }
}
