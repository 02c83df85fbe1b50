/*
 * Collects a payer's payment city, name, ID number, phone, company, census area and census type,
 * restores them from local storage on start and writes them back in onDestroy. The two city fields
 * are filled from PaymentCitiesActivity results and the census type from an in-page list picker;
 * each chosen object is kept as the view's tag, while the view text only shows its name. Every
 * edit runs refreshSubmit, which enables the next button once all seven fields show text. On
 * submit, a worker thread runs three server requests in strict order, blocking on one shared
 * AsyncToken after each, and the last callback opens PaymentStep2Activity.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.busevents.PaymentStepFinishEvent;
import com.lormevio.data.PaymentBasicInfoData;
import com.lormevio.data.PaymentCityData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ListPicker.IListPickerItem;
import com.lormevio.ui.ListPicker.ListPickerDialog;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also registered as the click listener for the next button and the three picker rows, so onClick
 * dispatches on the view id.
 */
public class PaymentStep1Activity extends BaseActivity implements View.OnClickListener{

    /**
     * Keys under which Utility.setSpData and getSpData keep each form field between sessions; the
     * three picker fields are stored as JSON of the selected item, the text fields as trimmed
     * strings.
     */
    private static final String LOCAL_PAYMENT_CITY_KEY = "LOCAL_PAYMENT_CITY_KEY";
    private static final String LOCAL_PAYMENT_NAME_KEY = "LOCAL_PAYMENT_NAME_KEY";
    private static final String LOCAL_PAYMENT_ID_CARD_KEY = "LOCAL_PAYMENT_ID_CARD_KEY";
    private static final String LOCAL_PAYMENT_PHONE_KEY = "LOCAL_PAYMENT_PHONE_KEY";
    private static final String LOCAL_PAYMENT_COMPANY_KEY = "LOCAL_PAYMENT_COMPANY_KEY";
    private static final String LOCAL_PAYMENT_CENSUS_KEY = "LOCAL_PAYMENT_CENSUS_KEY";
    private static final String LOCAL_PAYMENT_CENSUS_TYPE_KEY = "LOCAL_PAYMENT_CENSUS_TYPE_KEY";


    /**
     * Bound to the main looper so the worker thread and network callbacks can post UI work, such
     * as dismissing the progress dialog or starting the next activity.
     */
    private Handler mHandler;

    private TextView mPaymentCity;
    private EditText mName;
    private EditText mIDCard;
    private EditText mPhone;
    private EditText mCompanyName;
    private TextView mPaymentCensusArea;
    private TextView mCensusType;
    private TextView mNextBtn;

    /**
     * Picker for the census type; its listener writes both the visible text and the tag of
     * mCensusType.
     */
    private ListPickerDialog<PaymentCensusTypeItem> mCensusTypeDialog;

    /**
     * Token of the submission chain now in flight; replaced on each submit and cancelled in
     * onDestroy so late callbacks of an older chain are ignored.
     */
    private AsyncToken<Boolean> mBasicAsyncToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_step1);
        // Created before initView so it exists before any submission can start.
        mHandler = new Handler(Looper.getMainLooper());
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("公积金安心缴");

        mPaymentCity = (TextView) findViewById(R.id.payment_city);
        findViewById(R.id.payment_city_layout).setOnClickListener(this);
        mName = (EditText) findViewById(R.id.payment_name);
        mIDCard = (EditText) findViewById(R.id.payment_idcard);
        mPhone = (EditText) findViewById(R.id.payment_mobile_number);
        // If no phone has been stored yet, the logged-in mobile number is stored first, so the
        // restore below prefills the phone field with it.
        if (TextUtils.isEmpty(Utility.getSpData(this,LOCAL_PAYMENT_PHONE_KEY,""))) {
            Utility.setSpData(this, LOCAL_PAYMENT_PHONE_KEY, LoginConfirmActivity.getLoginedMobileNo(this));
        }
        mCompanyName = (EditText) findViewById(R.id.payment_company_name);
        mPaymentCensusArea = (TextView) findViewById(R.id.payment_census_area);
        findViewById(R.id.payment_census_area_layout).setOnClickListener(this);
        mCensusType = (TextView) findViewById(R.id.payment_census_type);
        findViewById(R.id.payment_census_type_layout).setOnClickListener(this);

        mNextBtn = (TextView) findViewById(R.id.payment_next_btn);
        mNextBtn.setOnClickListener(this);

        // Runs before the text watchers below are attached, so the restored values are not yet
        // reformatted or re-checked by them.
        initBasicInfoFromLocal();

        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each watcher only re-evaluates whether the next button may be enabled.
                refreshSubmit();
            }
        });

        mIDCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Rebuilds the text from scratch: keeps digits and X (lower-case x becomes X) and
                // inserts a space whenever the built text reaches length 6, 11 or 16. For example
                // "110105199003071234" becomes "110105 1990 0307 1234", 6+4+4+4 characters.
                // Because the space is added before the character is checked, an existing space at
                // length 6 is kept once and not doubled, so already formatted text maps to itself.
                StringBuilder sb = new StringBuilder();
                for (char ch : s.toString().toCharArray()) {
                    int  length = sb.length();
                    if (length == 6 || length == 11 || length == 16) {
                        sb.append(' ');
                    }
                    if ((ch >= '0' && ch <= '9') ||ch=='x' || ch=='X'){
                        if (ch == 'x') {
                            sb.append('X');
                        } else {
                            sb.append(ch);
                        }
                    }
                }

                // A space added at a group boundary with nothing after it is dropped, so deleting
                // the first character of a group does not leave a trailing space.
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
                    sb.deleteCharAt(sb.length() - 1);
                }

                // replace() triggers this watcher again; writing only when the text differs lets
                // that second pass see an already formatted string and stop.
                if (!s.toString().equals(sb.toString())) {
                    s.replace(0, s.length(), sb);
                }

                refreshSubmit();
            }
        });

        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                refreshSubmit();
            }
        });

        mCompanyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                refreshSubmit();
            }
        });

        // The picker's listener stores the whole item as the tag, which submitData later reads for
        // the type id and saveBasicInfoToLocal serialises.
        mCensusTypeDialog = new ListPickerDialog<>(this);
        mCensusTypeDialog.setTitle("户口性质");
        mCensusTypeDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<PaymentCensusTypeItem>() {
            @Override
            public void onListPickerChanged(View v, PaymentCensusTypeItem item) {

                mCensusType.setText(item.getTypeName());
                mCensusType.setTag(item);
                refreshSubmit();
            }
        });
        // The two fixed census type choices, with ids "1" and "2"; the id is what is sent to the
        // server.
        ArrayList<PaymentCensusTypeItem> censusTypeDataList = new ArrayList<>();
        censusTypeDataList.add(new PaymentCensusTypeItem("1", "城镇户口"));
        censusTypeDataList.add(new PaymentCensusTypeItem("2", "农村户口"));
        mCensusTypeDialog.setItemsData(censusTypeDataList);

        // Starts disabled, but the initBasicInfoFromLocal call just below ends with refreshSubmit,
        // which sets the real state.
        mNextBtn.setClickable(false);
        // This second restore runs after the watchers exist, so the restored ID number passes
        // through the formatting watcher and every setText re-runs refreshSubmit.
        initBasicInfoFromLocal();
    }

    /**
     * Persists the current form. Picker fields are saved from the view tags, not the displayed
     * text, and an empty string is written when nothing is selected, which initBasicInfoFromLocal
     * treats as absent.
     */
    private void saveBasicInfoToLocal() {
        PaymentCityData.PaymentCityItem cityItem = (PaymentCityData.PaymentCityItem) mPaymentCity.getTag();
        if (cityItem!=null) {
            Utility.setSpData(this, LOCAL_PAYMENT_CITY_KEY, JsonUtil.encode(cityItem));
        } else {
            Utility.setSpData(this, LOCAL_PAYMENT_CITY_KEY, "");
        }
        String name = mName.getText().toString().trim();
        Utility.setSpData(this, LOCAL_PAYMENT_NAME_KEY, name);
        String idcard = mIDCard.getText().toString().trim();
        Utility.setSpData(this, LOCAL_PAYMENT_ID_CARD_KEY, idcard);
        String phone = mPhone.getText().toString().trim();
        Utility.setSpData(this, LOCAL_PAYMENT_PHONE_KEY, phone);
        String company = mCompanyName.getText().toString().trim();
        Utility.setSpData(this, LOCAL_PAYMENT_COMPANY_KEY, company);
        // The census area tag holds the same PaymentCityItem type as the payment city, since both
        // come from PaymentCitiesActivity.
        PaymentCityData.PaymentCityItem censusItem = (PaymentCityData.PaymentCityItem)mPaymentCensusArea.getTag();
        if (censusItem!=null) {
            Utility.setSpData(this, LOCAL_PAYMENT_CENSUS_KEY, JsonUtil.encode(censusItem));
        } else {
            Utility.setSpData(this, LOCAL_PAYMENT_CENSUS_KEY, "");
        }
        PaymentCensusTypeItem censusTypeItem = (PaymentCensusTypeItem)mCensusType.getTag();
        if (censusTypeItem!=null) {
            Utility.setSpData(this, LOCAL_PAYMENT_CENSUS_TYPE_KEY, JsonUtil.encode(censusTypeItem));
        } else {
            Utility.setSpData(this, LOCAL_PAYMENT_CENSUS_TYPE_KEY, "");
        }
    }

    /**
     * Inverse of saveBasicInfoToLocal. For each picker field, an empty stored string or a value
     * that JsonUtil.decode turns into null clears both text and tag, so text and tag always change
     * together. Text fields are set as stored, with the cursor moved to the end when the value is
     * non-empty.
     */
    private void initBasicInfoFromLocal() {
        String paymentCityStr = Utility.getSpData(this, LOCAL_PAYMENT_CITY_KEY);
        if (!TextUtils.isEmpty(paymentCityStr)) {
            PaymentCityData.PaymentCityItem paymentCity = JsonUtil.decode(paymentCityStr, PaymentCityData.PaymentCityItem.class);
            if (paymentCity != null) {
                mPaymentCity.setText(paymentCity.getCityName());
                mPaymentCity.setTag(paymentCity);
            } else {
                mPaymentCity.setText("");
                mPaymentCity.setTag(null);
            }
        } else {
            mPaymentCity.setText("");
            mPaymentCity.setTag(null);
        }
        String nameStr = Utility.getSpData(this, LOCAL_PAYMENT_NAME_KEY);
        mName.setText(nameStr);
        if (!TextUtils.isEmpty(nameStr)) {
            // Places the cursor after the restored text so typing continues at the end.
            mName.setSelection(nameStr.length());
        }
        String idCardStr = Utility.getSpData(this, LOCAL_PAYMENT_ID_CARD_KEY);
        mIDCard.setText(idCardStr);
        if (!TextUtils.isEmpty(idCardStr)) {
            mIDCard.setSelection(idCardStr.length());
        }
        String phoneStr = Utility.getSpData(this, LOCAL_PAYMENT_PHONE_KEY);
        mPhone.setText(phoneStr);
        if (!TextUtils.isEmpty(phoneStr)) {
            mPhone.setSelection(phoneStr.length());
        }
        String companyStr = Utility.getSpData(this, LOCAL_PAYMENT_COMPANY_KEY);
        mCompanyName.setText(companyStr);
        if (!TextUtils.isEmpty(companyStr)) {
            mCompanyName.setSelection(companyStr.length());
        }
        String paymentCensusStr = Utility.getSpData(this, LOCAL_PAYMENT_CENSUS_KEY);
        if (!TextUtils.isEmpty(paymentCensusStr)) {
            PaymentCityData.PaymentCityItem paymentCensus = JsonUtil.decode(paymentCensusStr, PaymentCityData.PaymentCityItem.class);
            if (paymentCensus != null) {
                mPaymentCensusArea.setText(paymentCensus.getCityName());
                mPaymentCensusArea.setTag(paymentCensus);
            } else {
                mPaymentCensusArea.setText("");
                mPaymentCensusArea.setTag(null);
            }
        } else {
            mPaymentCensusArea.setText("");
            mPaymentCensusArea.setTag(null);
        }
        String paymentCensusTypeStr = Utility.getSpData(this, LOCAL_PAYMENT_CENSUS_TYPE_KEY);
        if (!TextUtils.isEmpty(paymentCensusTypeStr)) {
            PaymentCensusTypeItem paymentCensusType = JsonUtil.decode(paymentCensusTypeStr, PaymentCensusTypeItem.class);
            if (paymentCensusType != null) {
                mCensusType.setText(paymentCensusType.getTypeName());
                mCensusType.setTag(paymentCensusType);
            } else {
                mCensusType.setText("");
                mCensusType.setTag(null);
            }
        } else {
            mCensusType.setText("");
            mCensusType.setTag(null);
        }
        // Needed because the picker fields are set with setText on TextViews, which have no
        // watchers here.
        refreshSubmit();
    }

    /**
     * Request code 0 is the payment city picker and 1 the census area picker, matching onClick.
     * resultCode is not checked; a missing Intent or a missing PaymentCityItem extra leaves the
     * field unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==0) {
            if (data!=null) {
                PaymentCityData.PaymentCityItem paymentCityItem = (PaymentCityData.PaymentCityItem) data.getSerializableExtra("PaymentCityItem");
                if (paymentCityItem!=null) {
                    mPaymentCity.setText(paymentCityItem.getCityName());
                    mPaymentCity.setTag(paymentCityItem);
                    refreshSubmit();
                }
            }
        } else if (requestCode==1) {
            if (data!=null) {
                PaymentCityData.PaymentCityItem paymentCityItem = (PaymentCityData.PaymentCityItem) data.getSerializableExtra("PaymentCityItem");
                if (paymentCityItem!=null) {
                    mPaymentCensusArea.setText(paymentCityItem.getCityName());
                    mPaymentCensusArea.setTag(paymentCityItem);
                    refreshSubmit();
                }
            }
        }
    }

    /**
     * Enables the button only when all seven fields show non-blank text after trimming; the
     * else-if chain stops at the first blank one. Only displayed text is checked here, and
     * submitData does the format and selection checks.
     */
    private void refreshSubmit() {
        boolean isClickable = true;
        if (TextUtils.isEmpty(mPaymentCity.getText().toString().trim())) {
            isClickable = false;
        }
        else if (TextUtils.isEmpty(mName.getText().toString().trim())) {
            isClickable = false;
        }
        else if (TextUtils.isEmpty(mIDCard.getText().toString().trim())) {
            isClickable = false;
        }
        else if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
            isClickable = false;
        }
        else if (TextUtils.isEmpty(mCompanyName.getText().toString().trim())) {
            isClickable = false;
        }
        else if (TextUtils.isEmpty(mPaymentCensusArea.getText().toString().trim())) {
            isClickable = false;
        }
        else if (TextUtils.isEmpty(mCensusType.getText().toString().trim())) {
            isClickable = false;
        }
        // Clickability, background and text colour are switched together so the button's look
        // matches whether taps reach onClick.
        if (isClickable) {
            mNextBtn.setClickable(true);
            mNextBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
            mNextBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        } else {
            mNextBtn.setClickable(false);
            mNextBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mNextBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        }
    }

    /**
     * Validates in field order and stops at the first failure with a toast: payment city tag with
     * a city id, ID number via Utility.checkIDcard, phone via Utility.checkIsPhoneNumber, census
     * area tag, census type tag. Name and company are only required to be non-blank by
     * refreshSubmit.
     */
    private void submitData() {
        final PaymentCityData.PaymentCityItem paymentCityItem = (PaymentCityData.PaymentCityItem) mPaymentCity.getTag();
        if (paymentCityItem==null || TextUtils.isEmpty(paymentCityItem.getCityId())) {
            showToast("请选择缴存城市");
            return;
        }
        String name = mName.getText().toString().trim();
        // The spaces inserted by the formatting watcher are removed before validation and sending,
        // so "110105 1990 0307 1234" is checked as its 18 plain characters.
        String idcard = mIDCard.getText().toString().replace(" ", "");
        if (!Utility.checkIDcard(idcard)){
            showToast(getString(R.string.gjj_input_idcard_format_error));
            mIDCard.setError(getString(R.string.gjj_input_idcard_format_error));
            mIDCard.requestFocus();
            return;
        }
        final String phone = mPhone.getText().toString().trim();
        if (!Utility.checkIsPhoneNumber(phone)) {
            showToast(getString(R.string.gjj_input_phone_format_error));
            mPhone.setError(getString(R.string.gjj_input_phone_format_error));
            mPhone.requestFocus();
            return;
        }
        String companyName = mCompanyName.getText().toString().trim();
        final PaymentCityData.PaymentCityItem censusPlace = (PaymentCityData.PaymentCityItem)mPaymentCensusArea.getTag();
        if (censusPlace==null || TextUtils.isEmpty(censusPlace.getCityId())) {
            showToast("请选择户口所在地");
            return;
        }
        final PaymentCensusTypeItem censusType = (PaymentCensusTypeItem)mCensusType.getTag();
        if (censusType==null || TextUtils.isEmpty(censusType.getTypeId())) {
            showToast("请选择户口性质");
            return;
        }

        // User info is built once here and shared with the period and basic-info callbacks, which
        // add period lists to it and attach it to the step 2 data.
        final PaymentBasicInfoData.PaymentUserInfo paymentUserInfo = new PaymentBasicInfoData.PaymentUserInfo();
        // Display names join province and city with no separator, while only the city ids are sent
        // to the server.
        paymentUserInfo.setPaymentCityName(paymentCityItem.getProvinceName()+paymentCityItem.getCityName());
        paymentUserInfo.setPaymentCityId(paymentCityItem.getCityId());
        paymentUserInfo.setUserName(name);
        paymentUserInfo.setUserIdCard(idcard);
        paymentUserInfo.setUserPhone(phone);
        paymentUserInfo.setUserCompanyName(companyName);
        paymentUserInfo.setUserCensusName(censusPlace.getProvinceName()+censusPlace.getCityName());
        paymentUserInfo.setUserCensusArea(censusPlace.getCityId());
        paymentUserInfo.setUserCensusType(censusType.getTypeId());

        // Cancelling the previous token makes any callback of an earlier submission skip its
        // result, so a repeat tap starts a fresh chain.
        if (mBasicAsyncToken != null) {
            mBasicAsyncToken.cancel();
            mBasicAsyncToken = null;
        }
        mBasicAsyncToken = new AsyncToken<>();

        // Captured locally so this thread keeps using its own token even after mBasicAsyncToken is
        // replaced or nulled.
        final AsyncToken<Boolean> token = mBasicAsyncToken;

        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Each step issues its request while holding the token's monitor and then waits;
                // wait() releases the monitor, so any code that must take it to wake this thread
                // can only run once the thread is already waiting. wait() returns only when the
                // monitor is notified or the thread is interrupted.
                synchronized (token) {
                    checkPhoneIsSupport(token, phone);
                    try {
                        token.wait();
                    } catch (InterruptedException e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        });

                        return;
                    }
                }
                // After each wake-up a cancelled token or a false result ends the chain and closes
                // the dialog; only a true result moves to the next request, so the steps are phone
                // check, then payment period, then basic info.
                if (token.isCanceled()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    });
                } else {
                    if (!token.getResult()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        });
                    } else {

                        // The period request adds the sorted period lists to paymentUserInfo,
                        // which the basic-info step then attaches to the data for step 2.
                        synchronized (token) {
                            getPaymentPeriod(token, paymentCityItem.getCityId(), paymentUserInfo);
                            try {
                                token.wait();
                            } catch (InterruptedException e) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog();
                                    }
                                });

                                return;
                            }
                        }
                        if (token.isCanceled()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                }
                            });
                        } else {
                            if (!token.getResult()) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog();
                                    }
                                });
                            } else {

                                // Third step; its callback, not this thread, starts
                                // PaymentStep2Activity on success.
                                synchronized (token) {
                                    getBasicPaymentInfo(token, censusPlace.getCityId(), censusType.getTypeId(), paymentCityItem.getCityId(), paymentUserInfo);
                                    try {
                                        token.wait();
                                    } catch (InterruptedException e) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissDialog();
                                            }
                                        });

                                        return;
                                    }
                                }
                                if (token.isCanceled()) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissDialog();
                                        }
                                    });
                                } else {
                                    if (!token.getResult()) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissDialog();
                                            }
                                        });
                                    } else {
                                        // On the success path this is the chain's last action;
                                        // navigation has been posted by the getBasicPaymentInfo
                                        // callback.
                                        dismissDialog();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Asks the server whether the phone can use this payment service. A result code of 1 means
     * supported and sets the token to true; any other code shows the server's description with a
     * default message and sets false. Nothing is recorded once the token is cancelled.
     */
    private void checkPhoneIsSupport(final AsyncToken<Boolean> token, String phoneNum) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("personalMobile", phoneNum);
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_CHECK_PHONE_SPPORT_PAYMENT(), formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (!token.isCanceled()) {
                    if (result.getCode() != 1) {
                        showToast(result.getDesc(), "很抱歉，您的手机号码不支持代缴业务，请更换手机号");
                        token.setResult(false);
                    } else {
                        token.setResult(true);
                    }
                }
            }
        });
    }

    /**
     * Fetches the service periods for the destination city. Success needs a "results" object
     * holding at least one of afList or siList; if both are missing the step fails. Each list
     * present is decoded, sorted and stored on userInfo as the AF and SS period lists.
     */
    private void getPaymentPeriod(final AsyncToken<Boolean> token, String tocity, final PaymentBasicInfoData.PaymentUserInfo userInfo) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("tocity", tocity);
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_PAYMENT_PERIOD(), formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (!token.isCanceled()) {
                    if (result.getCode() != 1) {
                        showToast(result.getDesc(), "获取服务期限失败");
                        token.setResult(false);
                    } else {
                        JSONObject jsonObj = result.getResult().optJSONObject("results");
                        JSONArray afList = null,siList = null;
                        if (jsonObj!=null) {
                            afList = jsonObj.optJSONArray("afList");
                            siList = jsonObj.optJSONArray("siList");
                        }
                        if (jsonObj==null || (afList==null && siList==null)) {
                            showToast("获取服务期限失败");
                            token.setResult(false);
                        } else {
                            token.setResult(true);
                            if (afList!=null) {
                                List<PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem> paymentPeriodItemsList = JsonUtil.decodeToList(afList.toString(),PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem.class);
                                if (paymentPeriodItemsList!=null) {
                                    Collections.sort(paymentPeriodItemsList, new Comparator<PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem>() {
                                        @Override
                                        public int compare(PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem lhs, PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem rhs) {
                                            // Ascending by duration; durations 12, 3 and 6 end up
                                            // ordered 3, 6, 12.
                                            return lhs.getDuration()-rhs.getDuration();
                                        }
                                    });
                                }
                                // If decoding returns null, the period list on userInfo is set to
                                // null.
                                userInfo.setPaymentPeriodList(paymentPeriodItemsList);
                            }
                            if (siList!=null) {
                                List<PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem> paymentSsPeriodItemsList = JsonUtil.decodeToList(siList.toString(),PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem.class);
                                if (paymentSsPeriodItemsList!=null) {
                                    Collections.sort(paymentSsPeriodItemsList, new Comparator<PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem>() {
                                        @Override
                                        public int compare(PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem lhs, PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem rhs) {
                                            return lhs.getDuration()-rhs.getDuration();
                                        }
                                    });
                                }
                                userInfo.setSsPaymentPeriodList(paymentSsPeriodItemsList);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the census city id, census type id and destination city id. Any result code of 1 marks
     * the step successful, even if the body is missing or no service is available; in that last
     * case only a toast is shown.
     */
    private void getBasicPaymentInfo(final AsyncToken<Boolean> token, String regResidenceCityId, String regResidenceProperty, String tocity, final PaymentBasicInfoData.PaymentUserInfo userInfo) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("regResidenceCityId", regResidenceCityId);
        formEncodingBuilder.add("regResidenceProperty", regResidenceProperty);
        formEncodingBuilder.add("tocity", tocity);
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_GET_BASIC_INFO_PAYMENT(), formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (!token.isCanceled()) {
                    if (result.getCode() != 1) {
                        showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                        token.setResult(false);
                    } else {
                        token.setResult(true);
                        JSONObject jsonObj = result.getResult().optJSONObject("results");
                        if (jsonObj!=null) {
                            PaymentBasicInfoData basicData = JsonUtil.decode(jsonObj.toString(),PaymentBasicInfoData.class);
                            if (basicData!=null) {
                                // Fails the availability check only when neither the SI nor the AF
                                // flag equals 1; one available service is enough to continue.
                                if (basicData.getIsSIAvailable()!=1 && basicData.getIsAFAvailable()!=1) {
                                    showToast("暂不支持查询");
                                } else {
                                    // Attaching the collected user info lets step 2 receive the
                                    // server data and the form answers in one object.
                                    basicData.setUserInfo(userInfo);
                                    final Intent intent = PaymentStep2Activity.getStartIntent(PaymentStep1Activity.this,basicData);
                                    // The callback may not run on the main thread, so the activity
                                    // start is posted through the main-looper handler.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_next_btn:
                submitData();
                break;
            case R.id.payment_city_layout:
                // Both city rows open the same city picker with different titles; the request
                // codes 0 and 1 tell onActivityResult which field to fill.
                Intent intent = PaymentCitiesActivity.getStartIntent(PaymentStep1Activity.this,"缴存城市");
                startActivityForResult(intent, 0);
                break;
            case R.id.payment_census_area_layout:
                Intent intentCensus = PaymentCitiesActivity.getStartIntent(PaymentStep1Activity.this,"户口所在地");
                startActivityForResult(intentCensus, 1);
                break;
            // The census type is chosen in-page; the picker's listener updates the field and
            // button state.
            case R.id.payment_census_type_layout:
                mCensusTypeDialog.showDialog();
            default:
                break;
        }
    }

    /**
     * Otto subscriber: when a later step posts PaymentStepFinishEvent, this screen closes as well.
     */
    @Subscribe
    public void onPaymentStepFinishEvent (PaymentStepFinishEvent paymentStepFinishEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving here keeps the form, including the picker tags, for the next time the screen
        // opens.
        saveBasicInfoToLocal();
        // Cancelling makes pending callbacks skip their results, and the worker thread ends its
        // chain once it wakes and sees the token cancelled.
        if (mBasicAsyncToken != null) {
            mBasicAsyncToken.cancel();
            mBasicAsyncToken = null;
        }
    }

    /**
     * Census type choice shown in the list picker and stored as the mCensusType tag; it is also
     * written and read as JSON by the local save and restore.
     */
    public class PaymentCensusTypeItem implements IListPickerItem {

        private String typeId;
        private String typeName;

        public PaymentCensusTypeItem (String typeId, String typeName){
            this.typeId = typeId;
            this.typeName = typeName;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        /**
         * The list picker shows the type name as each row's text.
         */
        @Override
        public String getItemContent() {
            return getTypeName();
        }
    }

}
