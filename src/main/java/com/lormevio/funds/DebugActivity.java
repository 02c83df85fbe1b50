/*
 * Lets a developer change the server host the app talks to. It offers two radio buttons for fixed
 * hosts, a typed URL, and a reset that reloads the host from the stored preference. Every path
 * writes or reloads the shared static Config.DOMAIN and then calls afterHostChanged. That method
 * logs the user out, shows a toast and refreshes the hint that displays the current host.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;

import com.lormevio.busevents.LogOutEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.common.log.Logger;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;

public class DebugActivity extends BaseActivity {
	private AutoCompleteTextView mAutoTv;
	private AppCompatRadioButton mDebugRb;
	private AppCompatRadioButton mReleaseRb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);
		initToolBar();
		initView();
		initData();
		setViewClickListeners(R.id.btn_host_reset, R.id.btn_host_confirm);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_host_confirm:
				confirmHostName();
				break;
			case R.id.btn_host_reset:
				// Clearing the stored domain and then reloading Config makes it fall back to
				// whatever default it uses when the preference is empty. As with the other host
				// changes, the user is logged out afterwards.
				Utility.setSpData(getApplicationContext(),"SP_DOMAIN", "");
				// Resetting empties the stored domain before reloadConfig, so the reload reads the
				// empty value rather than the old one.
				Config.getInstanceConfig(DebugActivity.this).reloadConfig();//重新从sp读取
				afterHostChanged();
				break;
		}
	}

	private void initToolBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("开发者选项");
	}

	private void initView() {
		mAutoTv = (AutoCompleteTextView) findViewById(R.id.tv_auto);
		// An exact string comparison, so any custom host typed earlier leaves the release button
		// checked.
		boolean isDebugHost = "http://debug-host.example".equals(Config.DOMAIN);
		mDebugRb = (AppCompatRadioButton) findViewById(R.id.rb_debug);
		// The button is checked before its listener is attached, so opening this screen does not
		// fire afterHostChanged or log anyone out.
		mDebugRb.setChecked(isDebugHost);
		mDebugRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Only the newly checked button acts; a false callback is ignored, so one switch
				// runs afterHostChanged once.
				if (b){					//debug
					Config.DOMAIN="http://debug-host.example";
					afterHostChanged();
					Logger.i(Config.DOMAIN);
				}
			}
		});
		mReleaseRb = (AppCompatRadioButton) findViewById(R.id.rb_release);
		mReleaseRb.setChecked(!isDebugHost);
		mReleaseRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b){
					Config.DOMAIN="https://release-host.example";
					afterHostChanged();
					Logger.i(Config.DOMAIN);
				}
			}
		});
	}

	private void initData() {
		mAutoTv.setHint("当前域名：" + Config.DOMAIN);
	}

	private void confirmHostName() {
		// Clearing first means a valid entry leaves no stale error from an earlier attempt.
		mAutoTv.setError(null);

		String hostName = mAutoTv.getText().toString();
		if (StringUtil.isNullOrEmpty(hostName)) {
			mAutoTv.setError("请输入域名");
		} else if (!validateHostName(hostName)) {
			mAutoTv.setError("请合法的域名或IP");
		} else {
			// Re-entering the current host, in any letter case, changes nothing and avoids a
			// needless logout.
			if (!hostName.equalsIgnoreCase(Config.DOMAIN)) {
				Config.DOMAIN = hostName;
				afterHostChanged();
			}
		}
	}

	/**
	 * Local account data is cleared before the notifications go out, so listeners reacting to them
	 * already see the user as logged out.
	 */
	private void loginOut() {
		//1.清空SharePreference中用户的登录信息
		OkhttpUtils.clearAccountLocalState(this);
		LoginConfirmActivity.clearLoginedMobileNo(this);
		Utility.setSpData(this, "LOCAL_USER_MOBILENO_KEY", "");
		//2.发送登出广播和事件
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MSG_LOGOUT_SUCCESS"));
		BusProvider.getEventBus().post(new LogOutEvent());
		//发送账户退出广播
		Intent intenex = new Intent("com.lormevio.push.ACCOUT_EXIT");
		// Restricting the package keeps this broadcast inside the app's own receivers.
		intenex.setPackage(getPackageName());
		sendBroadcast(intenex);
	}

	private void afterHostChanged() {
			loginOut();
			showToast("请重新登录");
			updateHint();
	}

	private void updateHint() {
		mAutoTv.setHint("当前域名：" + Config.DOMAIN);
	}

	private boolean validateHostName(String host) {
		return !StringUtil.isNullOrEmpty(host) && (host.startsWith("http://") ||
				host.startsWith("https://") ||
				host.startsWith("ws://"));
	}
}
