/*
 * Maps integer login-state codes to a LoginState and opens the login dialog fragment that matches
 * a state. It passes along the phone number and, for some states, the state the dialog came from
 * or a resend-SMS flag.
 */
package com.lormevio.utils;

import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.LoginBoxFragment;
import com.lormevio.funds.LoginImgyzmFragment;
import com.lormevio.funds.LoginSetpwdFragment;
import com.lormevio.funds.LoginWithPwdFragment;
import com.lormevio.funds.LoginYzmFragment;

public class LoginHelper {

    private static final String TAG = "LoginHelper";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    //登录界面状态
    public enum LoginState{
        NORMAL_SENDSMS,         //正常的发送验证码
        IMG_YZM,                //图片验证码
        PASSWORD,               //密码登录
        IMGYZM_AND_HINT_PWD,    //图片验证码以及提示密码
        SMS_HINT_PWD,           //短信验证码以及提示密码
        NORMAL_LOGIN_BOX,       //登录box
        ERROR,
        SET_PWD,
        FORGET_PWD;
        /**
         * Overloads the enum's name-based valueOf. Codes 0 to 5 map in declaration order, and any
         * other number, such as -1 or 6, yields ERROR, so SET_PWD and FORGET_PWD never come from a
         * code.
         */
        public static LoginState valueOf(int loginState){
            switch (loginState){
                case 0:
                    return NORMAL_SENDSMS;
                case 1:
                    return IMG_YZM;
                case 2:
                    return PASSWORD;
                case 3:
                    return IMGYZM_AND_HINT_PWD;
                case 4:
                    return SMS_HINT_PWD;
                case 5:
                    return NORMAL_LOGIN_BOX;
                default:
                    return ERROR;
            }
        }
    }

    /**
     * 切换登录框页面
     */
    public static void switchLoginPage(FragmentManager fm,LoginState loginBoxState,
            String phoneNum,LoginState parentState, boolean isReSendSms){
        // NORMAL_SENDSMS and IMG_YZM hand parentState to their dialog, while PASSWORD,
        // IMGYZM_AND_HINT_PWD and SMS_HINT_PWD hand over loginBoxState itself. isReSendSms reaches
        // only the SMS code dialog.
        switch (loginBoxState){
            //正常的验证码
            case NORMAL_SENDSMS:
                LoginYzmFragment.showDialog(fm,phoneNum,parentState, isReSendSms);
                break;

            //图片验证码
            case IMG_YZM:
                LoginImgyzmFragment.showDialog(fm,phoneNum,parentState);
                break;

            //密码登录
            case PASSWORD:
                LoginWithPwdFragment.showDialog(fm,phoneNum,loginBoxState);
                break;

            //图片验证码以及提示密码
            case IMGYZM_AND_HINT_PWD:
                LoginImgyzmFragment.showDialog(fm,phoneNum,loginBoxState);
                break;

            //短信验证码以及提示密码
            case SMS_HINT_PWD:
                LoginYzmFragment.showDialog(fm,phoneNum,loginBoxState, isReSendSms);
                break;

            //设置登录密码
            case SET_PWD:
                // Here the state argument comes before the phone number, unlike the other dialogs.
                LoginSetpwdFragment.showDialog(fm,parentState,phoneNum);
                break;

            //登录box
            case NORMAL_LOGIN_BOX:
                LoginBoxFragment.showDialog(fm,phoneNum,null);
                break;
            // ERROR and FORGET_PWD open nothing and are logged only when global debugging is on.
            default:
                if (DEBUG) {
                    Log.i(TAG, "error");
                }
        }
    }
}
