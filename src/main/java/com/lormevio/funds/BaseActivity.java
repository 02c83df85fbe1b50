package com.lormevio.funds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.gjj.xa.R;
import com.lormevio.common.BusProvider;
import com.lormevio.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: event bus registration for the whole life of the screen, the toolbar's
 * back arrow, toasts, a shared loading dialog, click wiring, intent data, swipe-from-left-edge to
 * close, and a record of the live screens (top screen, foreground state).
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** Live screens, the most recently created or resumed last: that one is the top. */
    private static final List<Activity> sActivities = new ArrayList<>();
    /** Number of screens between onStart and onStop. */
    private static int sStartedCount;

    private boolean mIsStop;
    private Dialog mProgressDialog;

    /** Swipe-back state: the gesture starts only within mEdgeSize of the left edge. */
    private boolean mSliderAttached;
    private int mEdgeSize;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mEdgeDown;
    private boolean mSliding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivities.add(this);
        // Registered until onDestroy, so screens under the top one still get the events that
        // close or refresh them.
        BusProvider.getEventBus().register(this);
        // Runs before the subclass's onCreate body, so its fields are set before views are built.
        getIntentData(getIntent());
        mSliderAttached = onAttachSlider();
        mEdgeSize = Utility.dip2px(this, 18);
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsStop = false;
        sStartedCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sActivities.remove(this);
        sActivities.add(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStop = true;
        sStartedCount--;
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
        BusProvider.getEventBus().unregister(this);
        sActivities.remove(this);
    }

    /**
     * Reads the starting intent's extras; called from onCreate before the subclass's own set-up.
     */
    protected void getIntentData(Intent intent) {
    }

    /**
     * Whether a right swipe from the left edge closes this screen. Screens that must not be closed
     * that way return false.
     */
    protected boolean onAttachSlider() {
        return true;
    }

    /** Every toolbar set as action bar shows the back arrow. */
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** The back arrow closes the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    /** Sets this screen as click listener of the views with these ids; an id of 0 is skipped. */
    protected void setViewClickListeners(int... viewIds) {
        for (int id : viewIds) {
            if (id == 0) {
                continue;
            }
            findViewById(id).setOnClickListener(this);
        }
    }

    protected void setViewClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    protected void openActivity(Context context, Class<? extends Activity> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /** Shows a toast when the network is down. */
    protected boolean isNetConneted() {
        if (!Utility.isNetworkConnected(this)) {
            showToast(R.string.gjj_network_not_connected);
            return false;
        }
        return true;
    }

    protected void showToast(String toast) {
        showToast(toast, null);
    }

    /** Falls back to defaultToast when toast is empty; shows nothing if both are empty. */
    protected void showToast(String toast, String defaultToast) {
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(defaultToast)) {
            Toast.makeText(this, defaultToast, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String toast, int resId) {
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the loading dialog, created once per screen; back cancels it, a touch outside does not. */
    public void showDialog() {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.gjjProgressDialog);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setContentView(R.layout.progress_dialog_content);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /** Safe to call when nothing is showing. */
    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** True between onStop and the next onStart. */
    public boolean isStop() {
        return mIsStop;
    }

    /** Whether a live screen of the given simple class name exists. */
    protected boolean hasActivity(String simpleName) {
        for (Activity activity : sActivities) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    /** The most recently created or resumed live screen, or null when none is alive. */
    public static Activity getTopActivity() {
        return sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
    }

    public static boolean isAppInForeground() {
        return sStartedCount > 0;
    }

    /**
     * Swipe back: a mostly horizontal drag that starts at the left edge moves the content with the
     * finger; released past a third of the width it closes the screen, otherwise it springs back.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mSliderAttached) {
            return super.dispatchTouchEvent(ev);
        }
        View content = findViewById(android.R.id.content);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mEdgeDown = mDownX <= mEdgeSize;
                mSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - mDownX;
                if (mEdgeDown && !mSliding && dx > mTouchSlop && dx > Math.abs(ev.getRawY() - mDownY)) {
                    mSliding = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSliding) {
                    content.setTranslationX(Math.max(0, dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && content.getTranslationX() > content.getWidth() / 3f) {
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        content.animate().translationX(0).start();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
