/*
 * Screen for editing the user's nickname. The current name arrives as an intent extra and is
 * placed in the edit box; on confirm, the trimmed text is checked locally and then posted to the
 * nickname-change URL. In onCreate, dealIntent must run before initView, since initView copies
 * mNickNameStr into the field, while onNewIntent only refreshes mNickNameStr and leaves the box as
 * it is. On success the new name is stored locally, a NicknameChangedEvent is posted and the
 * screen closes.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.busevents.NicknameChangedEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * Description: 用户昵称修改
 */

public class UserNicknameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key written by startNicknamePage and read by dealIntent.
     */
    public static final String PARAM_NICKNAME = "PARAM_NICKNAME";

    private EditText mNickName;
    private ImageView mNicknameClear;
    /**
     * Nickname as passed in, used to detect an unchanged entry. It is null when the extra is
     * absent.
     */
    private String mNickNameStr;


    /**
     * Both bounds are in the units of Utility.getActualStringLength. The error texts treat the
     * minimum as 2 Chinese characters or 4 other characters.
     */
    private static final int NICKNAME_MIN_LEN = 4;//最小长度
    private static final int NICKNAME_MAX_LEN = 20;//最大长度


    private TextView mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nickname);
        dealIntent(getIntent());
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealIntent(intent);
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_user_center_nickname_edit));

        mNickName = (EditText) findViewById(R.id.nickname);
        mNicknameClear = (ImageView) findViewById(R.id.nickname_clear);
        mNicknameClear.setOnClickListener(this);

        mConfirm = (TextView) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
        mNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text makes confirm clickable with the green style; empty text makes it
                // unclickable and grey. updateNickName still rejects empty input in case confirm
                // is tapped anyway.
                if (s.length() > 0) {
                    mNicknameClear.setVisibility(View.VISIBLE);
                    mConfirm.setClickable(true);
                    //确定
                    mConfirm.setTextColor(ContextCompat.getColor(UserNicknameActivity.this, R.color.gjj_white));
                    mConfirm.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                } else {
                    mNicknameClear.setVisibility(View.VISIBLE);
                    mConfirm.setClickable(false);
                    mConfirm.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
                    mConfirm.setTextColor(ContextCompat.getColor(UserNicknameActivity.this, R.color
                            .gjj_login_sendcode_disabled_color));
                }
            }
        });

        // The text is set after the watcher is added, so the watcher styles confirm for the
        // initial name. Moving the selection to the end puts the cursor after the name.
        if (!TextUtils.isEmpty(mNickNameStr)) {
            mNickName.setText(mNickNameStr);
            mNickName.setSelection(mNickNameStr.length());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nickname_clear:
                mNickName.setText("");
                break;

            case R.id.confirm:
                updateNickName();
                break;
        }
    }


    /**
     * A null intent leaves mNickNameStr as it was.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            mNickNameStr = intent.getStringExtra(PARAM_NICKNAME);
        }
    }

    /**
     * Static entry point; the caller passes the current nickname so that an unchanged entry can be
     * detected.
     */
    public static void startNicknamePage(Context cxt, String nickName) {
        Intent intent = new Intent(cxt, UserNicknameActivity.class);
        intent.putExtra(PARAM_NICKNAME, nickName);
        cxt.startActivity(intent);

    }

    private void updateNickName() {
        // The checks run in order: unchanged, empty, format, minimum, maximum, then network. If "
        // abcd " is entered and the original is "abcd", trimming makes them equal and it is
        // rejected as unchanged. If the original is null and the entry is empty, the equality
        // check fails and the empty check catches it.
        final String nameChanged = mNickName.getText().toString().trim();
        if (nameChanged.equals(mNickNameStr)) {
            // 昵称没有变化
            showToast(getString(R.string.gjj_nickname_notchange));
            mNickName.setError(getString(R.string.gjj_nickname_notchange));
            return;
        }

        if (TextUtils.isEmpty(nameChanged)) {
            showToast("请输入昵称!");
            mNickName.setError("请输入昵称!");
            mNickName.requestFocus();
            return;
        }

        if (!Utility.checkNickName(nameChanged)) {
            showToast("昵称格式不正确!");
            mNickName.setError("昵称格式不正确!");
            mNickName.requestFocus();
            return;
        }

        // Only lengths from 4 to 20 inclusive pass. For example, 3 fails the minimum check and 21
        // fails the maximum check.
        int actualStrLength = Utility.getActualStringLength(nameChanged);
        if (actualStrLength < NICKNAME_MIN_LEN) {
            showToast("请至少输入2个汉字或4个字符!");
            mNickName.setError("请至少输入2个汉字或4个字符!");
            mNickName.requestFocus();
            return;
        }

        if (actualStrLength > NICKNAME_MAX_LEN) {
            showToast("昵称长度不能大于20个字符!");
            mNickName.setError("昵称长度不能大于20个字符!");
            mNickName.requestFocus();
            return;
        }


        // Without a connection nothing is posted and the input stays as it is.
        if (!isNetConneted()) {
            return;
        }

        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("ugccnickid", nameChanged);
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_NICKNAME_CHANGE(),
                builder, new CyHttpInterface() {

                    @Override
                    public void postResult(RequestMsg result) {
                        // Code 1 means success. The new name is stored under LOCAL_USER_NICKNAME
                        // before the event is posted, so the stored value is already updated when
                        // listeners get the event.
                        if (result.getCode() == 1) {
                            showToast(R.string.gjj_nickname_success);
                            Utility.setSpData(UserNicknameActivity.this, "LOCAL_USER_NICKNAME", nameChanged);
                            // 缓存昵称修改以后，需要通知其他地方做相应更改
                            BusProvider.getEventBus().post(new NicknameChangedEvent(nameChanged));
                            UserNicknameActivity.this.finish();
                        }
                        //昵称重复code是-2230
                        else if (result.getCode() == -2230) {
                            // For a duplicate with no description, only the resource toast is
                            // shown and the field gets no error mark.
                            if(TextUtils.isEmpty(result.getDesc())){
                                showToast(getString(R.string.gjj_nickname_repeat));
                            }else {
                                showToast(result.getDesc());
                                mNickName.setError(result.getDesc());
                            }
                        } else {
                            // Any other code shows the server's description both as a toast and as
                            // the field error.
                            showToast(result.getDesc());
                            mNickName.setError(result.getDesc());
                        }
                    }

                });
    }

}
