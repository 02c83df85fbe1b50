/*
 * Robolectric tests for loans. They cover the loan tab's web page and its JavaScript bridge, a
 * page opened from it, the application steps from intro to order list, and the validation that
 * stops those steps. They also cover resuming an unfinished application and the order list with
 * its repayment plan. @Before signs in, gives the phone a fund account in LoanRoutes and grants
 * storage and camera permissions. It also registers a gallery for ACTION_PICK, so that choosing
 * the album has a target. Tests seed applications with application(step) and check the backend
 * side afterwards: fields, step, photos, and SMS codes read through backend.code keys.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.stubs.LoanRoutes;
import com.lormevio.ui.customview.FormInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Loans: the loan tab page and its bridge, the application steps, the orders and repayment plan. */
@RunWith(RobolectricTestRunner.class)
public class LoanTest {
    /**
     * Phone number used for the sign-in, for the fund account key, and inside the SMS-code keys.
     */
    private static final String PHONE = "13800000001";
    /**
     * ID passes the real-name step, where 110105194912310021 is rejected. CARD is accepted, while
     * the card ending in 0007 gets the card-number error.
     */
    private static final String ID = "11010519491231002X", CARD = "6222020200000000006";
    private Application app;
    private LoanRoutes loans;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // The sign-in and fund account are set up before each test, so every activity in the flow
        // sees a signed-in user who has an account unless a test clears it.
        TestFund.backend.signIn(app, PHONE);
        loans = LoanRoutes.of(TestFund.backend);
        // Clearing this map later makes the apply step show the no-fund-account alert.
        loans.accounts.put(PHONE, new String[]{"0012345", "张三", "广州"});
        // 手机上有相册应用，存储和相机权限已给
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // The pick intent built here is the one the ResolveInfo below is registered for, so the
        // package manager resolves it to the gallery app.
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, gallery);
    }

    @Test
    public void loanTabLoadsTheStandInPageAndChoosingAProductOpensItsIntro() throws Exception {
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        LoanWebFragment.LoanScriptNotifyImpl js = loanTab(home);
        // Reads the page straight from the stub server, to check that it calls the bridge with
        // product xy01.
        String html = new String(new URL(base() + "/loanweb/index.html").openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("callAndroidWithEnvent('xy01','1','公积金信用贷'"));
        // The bridge reports "1" because @Before signed the user in.
        assertEquals("1", js.jsCheckAppLogin());
        WebView web = tabWeb(home);
        // The reload count is taken before the event, so exactly one extra reload is expected.
        int reloads = shadowOf(web).getReloadInvocations();
        com.lormevio.common.BusProvider.getEventBus().post(new com.lormevio.busevents.LoginSuccessEvent()); // 页面请登录后
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        js.jsCallPickCity();
        // The city chooser is started for a result; the loop after this drains the
        // started-activity queue so that the next followTo sees the intro and not this chooser.
        assertEquals(CityChooseActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        while (shadowOf(home).getNextStartedActivity() != null) ;

        // Type "1" with a product id opens that product's intro.
        js.callAndroidWithEnvent("xy01", "1", "公积金信用贷", "", "");
        LoanIntroActivity intro = StartTest.followTo(home, LoanIntroActivity.class);
        intro.findViewById(R.id.tv_confirm).performClick();
        follow(intro, LoanApplyActivity.class);
        // The apply step sends preEvaluate with the chosen product, and the test waits until the
        // backend records it.
        Wait.until(() -> "xy01".equals(TestFund.backend.last.get("/loan/preEvaluate.go").get("cloanproid")));
    }

    @Test
    public void aPageOpenedFromTheLoanTabUploadsAPhotoOpensAccountsAndAsksBeforeClosing() throws Exception {
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        // Type "0" with a URL opens that URL in a LoanWebActivity and not in the tab.
        loanTab(home).callAndroidWithEnvent("", "0", "资料", base() + "/loanweb/index.html", "");
        LoanWebActivity page = StartTest.followTo(home, LoanWebActivity.class);
        WebView web = page.mWebView;
        // The bridge is registered under the name FundAndroid, so it can be fetched from the
        // shadow and called directly.
        LoanWebActivity.LoanScriptNotifyImpl js = (LoanWebActivity.LoanScriptNotifyImpl) shadowOf(web).getJavascriptInterface("FundAndroid");

        LoanRoutes.Application a = application(0);
        // The upload refers to the seeded application's id. A dialog offers a photo source;
        // picking an image returns a file URI, and the page is answered through a javascript: URL
        // naming the side.
        js.jsCallPhotoSelector("front", a.id, "1", "/loan/uploadIdcard.go");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_pic) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_pic).performClick();
        ShadowActivity.IntentForResult req = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("page"))));
        // String.valueOf turns a null last URL into "null", so the wait does not throw before
        // anything has loaded.
        Wait.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:osPhotoSelectorCallback('front', '"));
        // The backend stores the third bridge argument, "1", as the uploaded photo key.
        assertEquals(java.util.Set.of("1"), a.photos);
        while (shadowOf(page).getNextStartedActivity() != null) ;

        // Account list with argument 0 opens AddAccountActivity; the account update opens
        // GjjQueryActivity.
        js.jsCallAccountList(0);
        assertEquals(AddAccountActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        js.jsCallUpdateAccount();
        assertEquals(GjjQueryActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // A result of "1" from the page makes the activity ask before closing; confirming finishes
        // it.
        js.osCanGoBackResult("1");
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(page::isFinishing);
    }

    /**
     * Walks one application through every step and checks at each hand-off what the backend
     * received and what step it reached.
     */
    @Test
    public void applicationGoesFromIntroThroughEveryStepToTheOrderList() throws Exception {
        LoanIntroActivity intro = intro();
        intro.findViewById(R.id.tv_confirm).performClick();
        LoanApplyActivity apply = follow(intro, LoanApplyActivity.class);
        // The apply form fills its default amount after loading, so the test waits for it before
        // editing.
        Wait.until(() -> "50000".equals(form(apply, R.id.form_loan_amount).getContent()));
        assertEquals("张三", form(apply, R.id.form_loan_person_name).getContent());
        click(form(apply, R.id.form_loan_deadline));
        pick("6");
        // the amount typed last, with no other step before next, still sets the payment sent
        form(apply, R.id.form_loan_amount).getFormEditText().setText("20000");
        apply.findViewById(R.id.tv_next_step).performClick();
        // For 20000 over the 6 picked, the form shows 3415.47, the same value the backend receives
        // below as iperiodmoney.
        assertEquals("3415.47", form(apply, R.id.form_monthly_payment).getContent());

        LoanAuthActivity auth = follow(apply, LoanAuthActivity.class);
        // The backend's first application, here A1, is where the submitted fields are checked.
        LoanRoutes.Application a = loans.applications.get("A1");
        assertEquals("20000", a.fields.get("imoney"));
        assertEquals("3415.47", a.fields.get("iperiodmoney"));
        Wait.until(() -> "张三".equals(form(auth, R.id.form_real_name).getContent()));
        form(auth, R.id.form_id_card).getFormEditText().setText(ID);
        // Each slot goes through the album once, and the backend must hold all three photos before
        // next is pressed.
        for (int v : new int[]{R.id.iv_id_card_front, R.id.iv_id_card_back, R.id.iv_id_card_in_hand}) {
            album(auth, v, a);
        }
        Wait.until(() -> a.photos.size() == 3);
        auth.findViewById(R.id.tv_next_step).performClick();

        LoanBankCardActivity bank = follow(auth, LoanBankCardActivity.class);
        assertEquals(ID, a.fields.get("cidCard"));
        // Chooses the bank and the area and types the card and the phone; the code button then
        // sends an SMS code.
        fillBankCard(bank, CARD);
        bank.findViewById(R.id.include_phone_number).findViewById(R.id.btn_item_input).performClick();
        // code(a) reads the code the backend issued for this application and phone; the test waits
        // until it exists.
        Wait.until(() -> code(a) != null);
        form(bank, R.id.form_yzm_input).getFormEditText().setText(code(a));
        bank.findViewById(R.id.tv_next_step).performClick();

        LoanFillDetailInfoActivity details = follow(bank, LoanFillDetailInfoActivity.class);
        assertEquals(CARD, a.fields.get("cbankCard"));
        // The address is picked in two levels, province then city, in the area chooser.
        click(form(details, R.id.form_address));
        chooseArea(details, "广东", "深圳");
        ((EditText) details.findViewById(R.id.et_detail_address)).setText("科技园1号");
        click(form(details, R.id.form_marital_status));
        pick("未婚");
        click(form(details, R.id.form_level_education));
        pick("本科");
        form(details, R.id.form_school_graduation).getFormEditText().setText("中山大学");
        click(form(details, R.id.form_first_relationship));
        pick("父母");
        form(details, R.id.form_first_name).getFormEditText().setText("张父");
        form(details, R.id.form_first_phone_number).getFormEditText().setText("13900000002");
        click(form(details, R.id.form_second_relationship));
        pick("同事");
        form(details, R.id.form_second_name).getFormEditText().setText("李四");
        form(details, R.id.form_second_phone_number).getFormEditText().setText("13900000003");
        details.findViewById(R.id.tv_next_step).performClick();
        // Submitting the details moves the backend to step 3, and an alert then offers to fetch
        // call details.
        Wait.until(() -> a.step == 3);
        assertEquals("深圳", a.fields.get("clocCity"));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 获取详单

        LoanDetailCallActivity call = follow(details, LoanDetailCallActivity.class);
        Wait.until(() -> PHONE.equals(form(call, R.id.form_phone_number).getContent()));
        form(call, R.id.form_service_code).getFormEditText().setText("12345"); // refused by the operator
        // Clears earlier toasts so that showedToast only matches a toast raised by this attempt.
        ShadowToast.reset();
        call.findViewById(R.id.tv_next_step).performClick();
        Wait.until(() -> ShadowToast.showedToast(call.getString(R.string.gjj_friendly_error_toast)));
        // After the refusal, the service-code field stays visible for another try.
        assertEquals(View.VISIBLE, form(call, R.id.form_service_code).getVisibility());
        form(call, R.id.form_service_code).getFormEditText().setText("123456");
        call.findViewById(R.id.tv_next_step).performClick();
        // A ViewStub leaves the hierarchy once it is inflated, so a null lookup means the SMS part
        // has replaced it.
        Wait.until(() -> call.findViewById(R.id.stub_sms_yzm) == null);
        View sms = call.findViewById(R.id.btn_item_input);
        sms.performClick();
        // The call-details code is kept under its own key, loan-call:A1, apart from the bank-card
        // code.
        Wait.until(() -> TestFund.backend.code("loan-call:A1") != null);
        ((EditText) ((View) sms.getParent()).findViewById(R.id.et_item_input)).setText(TestFund.backend.code("loan-call:A1"));
        call.findViewById(R.id.tv_next_step).performClick();

        LoanOrderListActivity orders = follow(call, LoanOrderListActivity.class);
        // Finishing call details moves the backend to step 4, and the order list shows the single
        // order as under review.
        assertEquals(4, a.step);
        ListView list = orders.findViewById(R.id.lv_loan_order);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("审核中", ((TextView) row(list, 0).findViewById(R.id.tv_loan_status)).getText().toString());
    }

    @Test
    public void applyRejectsAnAmountOffTheHundredsAndAUserWithoutAFundAccount() {
        LoanIntroActivity intro = intro();
        intro.findViewById(R.id.tv_confirm).performClick();
        LoanApplyActivity apply = follow(intro, LoanApplyActivity.class);
        Wait.until(() -> "50000".equals(form(apply, R.id.form_loan_amount).getContent()));
        form(apply, R.id.form_loan_amount).getFormEditText().setText("20050");
        apply.findViewById(R.id.tv_next_step).performClick();
        assertEquals("贷款金额必须是100的倍数", ShadowToast.getTextOfLatestToast());
        assertTrue(loans.applications.isEmpty());

        loans.accounts.clear();
        LoanIntroActivity again = intro();
        again.findViewById(R.id.tv_confirm).performClick();
        follow(again, LoanApplyActivity.class);
        assertEquals("您还没有绑定公积金账户，请先添加账户", ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * An application seeded at step 1 resumes at the bank card after the alert is confirmed. A
     * wrong card number and a wrong SMS code each stop there, so step stays 1 and nothing is
     * started.
     */
    @Test
    public void anUnfinishedApplicationResumesAtItsStepAndAWrongSmsCodeStopsTheBankCard() throws Exception {
        LoanRoutes.Application a = application(1);
        LoanIntroActivity intro = intro();
        intro.findViewById(R.id.tv_confirm).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 完善资料
        LoanBankCardActivity bank = follow(intro, LoanBankCardActivity.class);
        Wait.until(() -> "张三".equals(form(bank, R.id.form_account_name).getContent()));

        fillBankCard(bank, "6222020200000000007");
        bank.findViewById(R.id.include_phone_number).findViewById(R.id.btn_item_input).performClick();
        Wait.until(() -> "银行卡号有误".equals(ShadowToast.getTextOfLatestToast()));
        form(bank, R.id.form_bank_number).getFormEditText().setText(CARD);
        bank.findViewById(R.id.include_phone_number).findViewById(R.id.btn_item_input).performClick();
        Wait.until(() -> bank.getString(R.string.send_mobile_pin_success).equals(ShadowToast.getTextOfLatestToast()));
        // Chooses a code that surely differs from the issued one: 111111 when the issued code is
        // 000000, otherwise 000000.
        form(bank, R.id.form_yzm_input).getFormEditText().setText(code(a).equals("000000") ? "111111" : "000000");
        bank.findViewById(R.id.tv_next_step).performClick();
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, a.step);
        assertEquals(null, shadowOf(bank).getNextStartedActivity());
    }

    @Test
    public void realNameStepRejectsABadIdNumberAndAMissingPhoto() throws Exception {
        LoanRoutes.Application a = application(0);
        LoanIntroActivity intro = intro();
        intro.findViewById(R.id.tv_confirm).performClick();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoanAuthActivity auth = follow(intro, LoanAuthActivity.class);

        form(auth, R.id.form_id_card).getFormEditText().setText("110105194912310021");
        auth.findViewById(R.id.tv_next_step).performClick();
        assertEquals(auth.getString(R.string.invalid_id_card_hint), ShadowToast.getTextOfLatestToast());

        form(auth, R.id.form_id_card).getFormEditText().setText(ID);
        album(auth, R.id.iv_id_card_front, a);
        album(auth, R.id.iv_id_card_back, a);
        Wait.until(() -> a.photos.size() == 2);
        auth.findViewById(R.id.tv_next_step).performClick();
        Wait.until(() -> "请上传身份证正面、反面和手持照片".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, a.step);
    }

    @Test
    public void mineTabOrdersShowEachStateAndAPaidOutOrderHasItsRepaymentPlan() throws Exception {
        // Each state gets its own application: state 0 at step 2 and the others at step 4. The
        // rows are expected in this order, so shown[i] is the label for states[i].
        int[] states = {0, 1, 4, 5, 6, 7, 8, 9, 10};
        for (int s : states) {
            application(s == 0 ? 2 : 4).istate = s;
        }
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        home.findViewById(R.id.gjj_mine_layout).performClick();
        home.findViewById(R.id.usercenter_myloan_layout).performClick();
        LoanOrderListActivity orders = StartTest.followTo(home, LoanOrderListActivity.class);
        ListView list = orders.findViewById(R.id.lv_loan_order);
        Wait.until(() -> list.getAdapter().getCount() == states.length);
        String[] shown = {"待完善资料", "审核中", "借款成功", "审核失败", "个人资料错误", "订单已过期", "借款失败", "放款成功", "放款失败"};
        for (int i = 0; i < states.length; i++) {
            assertEquals(shown[i], ((TextView) row(list, i).findViewById(R.id.tv_loan_status)).getText().toString());
        }

        // Row 7 is state 9, the paid-out order. Its plan has 6 rows, the same as the 6 periods
        // seeded by application().
        list.performItemClick(row(list, 7), 7, 7);
        LoanDetailOrderActivity detail = StartTest.followTo(orders, LoanDetailOrderActivity.class);
        Wait.until(() -> "公积金信用贷".equals(((TextView) detail.findViewById(R.id.tv_loan_pro_name)).getText().toString()));
        LinearLayout plan = detail.findViewById(R.id.repayment_plan_panel);
        assertEquals(6, plan.getChildCount());
        // Tapping the paying item leaves the plan panel visible.
        detail.findViewById(R.id.tv_loan_paying).performClick();
        assertEquals(View.VISIBLE, plan.getVisibility());

        while (shadowOf(orders).getNextStartedActivity() != null) ;
        list.performItemClick(row(list, 0), 0, 0); // 待完善资料：回到它的步骤
        // peek waits without consuming, so the following get still returns the started intent.
        Wait.until(() -> shadowOf(orders).peekNextStartedActivity() != null);
        assertEquals(LoanFillDetailInfoActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** 点贷款 tab，等它载入本机服务的贷款页，返回页面的 JavaScript 桥 */
    private static LoanWebFragment.LoanScriptNotifyImpl loanTab(FundHomeActivity home) {
        home.findViewById(R.id.gjj_loan_layout).performClick();
        WebView web = tabWeb(home);
        Wait.until(() -> (base() + "/loanweb/index.html").equals(shadowOf(web).getLastLoadedUrl()));
        return (LoanWebFragment.LoanScriptNotifyImpl) shadowOf(web).getJavascriptInterface("FundAndroid");
    }

    private static WebView tabWeb(FundHomeActivity home) {
        // The tab's fragment is found by type among the manager's fragments; if none is a
        // LoanWebFragment, the helper fails.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoanWebFragment) return ((LoanWebFragment) f).mWebView;
        }
        throw new AssertionError("no loan tab");
    }

    private static String base() {
        return com.lormevio.utils.Config.DOMAIN;
    }

    /** 贷款页选中产品后的介绍页 */
    private LoanIntroActivity intro() {
        // The intro is built directly with product xy01 as its LOAN_PRODUCT extra, skipping the
        // tab.
        return Robolectric.buildActivity(LoanIntroActivity.class,
                new Intent(app, LoanIntroActivity.class).putExtra("LOAN_PRODUCT", new com.lormevio.data.LoanOrgsData("xy01"))).setup().get();
    }

    /** 一笔进行到 step 的申请（用户在前几步填过的） */
    private LoanRoutes.Application application(int step) throws Exception {
        // The id follows the map size, so the first seeded application is A1 and the next A2. The
        // fields are those that earlier steps would have sent, and step is where the flow resumes.
        LoanRoutes.Application a = new LoanRoutes.Application("A" + (loans.applications.size() + 1), PHONE);
        a.fields.put("cloanproid", "xy01");
        a.fields.put("imoney", "20000");
        a.fields.put("iperiod", "6");
        a.fields.put("iperiodmoney", "3415.47");
        a.step = step;
        loans.applications.put(a.id, a);
        return a;
    }

    private static String code(LoanRoutes.Application a) {
        // Key format loan-card:<id>:<phone>; for A1 and PHONE this is loan-card:A1:13800000001.
        return TestFund.backend.code("loan-card:" + a.id + ":" + PHONE);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Waits with a non-consuming peek, then lets followTo take the started intent and build
        // the activity.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return StartTest.followTo(from, type);
    }

    private static FormInputView form(Activity a, int id) {
        return a.findViewById(id);
    }

    /** 点表单的值（选择器） */
    private static void click(FormInputView form) {
        // Clicks every visible child that has a listener, which opens the field's picker.
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i).getVisibility() == View.VISIBLE && form.getChildAt(i).hasOnClickListeners()) {
                form.getChildAt(i).performClick();
            }
        }
    }

    private static View row(ListView list, int i) {
        // Asks the adapter for a fresh row with no convertView; it is not the attached row, but
        // its own listeners still run on click.
        return list.getAdapter().getView(i, null, list);
    }

    /** 在最近弹出的列表选择框里点 text */
    private static void pick(String text) {
        // Takes the latest dialog and clicks the first row whose text starts with the given text.
        // For example, "6" matches a row such as "6个月". The rows must be TextViews, and no match
        // throws.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = row(list, i);
            if (((TextView) v).getText().toString().startsWith(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static AlertDialog alert() {
        // Waits until the latest dialog is an AlertDialog that is showing, since alerts appear
        // after the triggering click returns.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** 在选择页（银行、地区）依次点各行文字，把结果交回 */
    private static void choose(Activity from, int listId, String... texts) {
        // Takes the for-result request, drains any other started intents, and builds the chooser
        // from the request's own intent. Then, for each text in turn, it waits for rows (the list
        // reloads at each level) and clicks the matching row. It asserts the chooser finished and
        // hands its result back to the caller.
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        while (shadowOf(from).getNextStartedActivity() != null) ;
        Activity chooser = Robolectric.buildActivity(activityClass(req.intent), req.intent).setup().get();
        ListView list = chooser.findViewById(listId);
        for (String text : texts) {
            Wait.until(() -> list.getAdapter().getCount() > 0);
            boolean hit = false;
            for (int i = 0; i < list.getAdapter().getCount() && !hit; i++) {
                TextView t = row(list, i).findViewById(R.id.tv_simple_text_item);
                // The assignment sets hit, which also ends the row loop after the first match.
                if (hit = t.getText().toString().equals(text)) t.performClick();
            }
            assertTrue(text, hit);
        }
        assertTrue(chooser.isFinishing());
        shadowOf(from).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            // The chooser class comes from the intent's component name; an unknown class becomes
            // an IllegalStateException.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chooseArea(Activity from, String province, String city) {
        // The area chooser uses lv_bank_area, and its rows are clicked province first, then city.
        choose(from, R.id.lv_bank_area, province, city);
    }

    private void fillBankCard(LoanBankCardActivity bank, String card) {
        // Bank name, then account area, then card number, then phone. Both pickers are driven
        // through choose before the text fields are set.
        click(form(bank, R.id.form_bank_name));
        choose(bank, R.id.lv_bank, "工商银行");
        click(form(bank, R.id.form_account_area));
        chooseArea(bank, "广东", "广州");
        form(bank, R.id.form_bank_number).getFormEditText().setText(card);
        ((EditText) bank.findViewById(R.id.include_phone_number).findViewById(R.id.et_item_input)).setText(PHONE);
    }

    private File photo(String name) throws Exception {
        // An 80 by 50 PNG in the app cache; a distinct name per slot gives each upload its own
        // file.
        File photo = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** 点照片位，选“相册”，相册交回一张图片 */
    private void album(Activity auth, int slot, LoanRoutes.Application a) throws Exception {
        // The photo count is taken first, so the final wait needs exactly one more photo on the
        // backend.
        int before = a.photos.size();

        File photo = photo("id" + slot);
        auth.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_album).performClick();
        ShadowActivity.IntentForResult req = shadowOf(auth).getNextStartedActivityForResult();
        // The album option must send ACTION_PICK, the intent that @Before registered a gallery
        // for.
        assertEquals(Intent.ACTION_PICK, req.intent.getAction());
        while (shadowOf(auth).getNextStartedActivity() != null) ;
        shadowOf(auth).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Wait.until(() -> a.photos.size() == before + 1);
    }
}
