/*
 * Base class for the app's fragments. It ties each fragment to the shared event bus for the span
 * from onCreate to onDestroy, and hands the destroyed fragment to LeakCanary's watcher. It also
 * acts as the click listener for any views registered through its helpers. Its toast helpers
 * return without action once the fragment has no context.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.lormevio.common.BusProvider;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.squareup.leakcanary.RefWatcher;

public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so subclasses' @Subscribe
        // methods receive events only during that span.
        BusProvider.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBus().unregister(this);
        // The fragment is watched after destruction so that a reference still held afterwards can
        // be reported.
        RefWatcher refWatcher = LormevioFund.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
    /**
     * Shows the no-network toast itself, so callers only need to return when it gives false.
     */
    protected boolean isNetConneted() {
        if (!Utility.isNetworkConnected(getContext())) {
            showToast(R.string.gjj_network_not_connected);

            return false;
        }
        return true;
    }

    protected void showToast(String toast) {
        showToast(toast, null);
    }

    /**
     * The first non-empty message wins; when both are null or empty, nothing is shown.
     */
    protected void showToast(String toast, String defaultToast) {
        if (getContext() == null) {
            return;
        }
        if (!StringUtil.isNullOrEmpty(toast)) {
            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isNullOrEmpty(defaultToast)) {
            Toast.makeText(getContext(), defaultToast, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(int resId) {
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String toast, int resId) {
        if (getContext() == null) {
            return;
        }
        if (!StringUtil.isNullOrEmpty(toast)) {
            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ids of 0 are skipped, so optional ids can be passed as 0. Every other id must exist under
     * the given view.
     */
    protected void setViewClickListeners(View view, int... viewIds) {
        if (view == null) {
            return;
        }

        for (int id : viewIds) {
            if (id == 0) {
                continue;
            }
            view.findViewById(id).setOnClickListener(this);
        }
    }

    protected void setViewClickListeners(View... views) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            view.setOnClickListener(this);
        }
    }

    /**
     * Does nothing here; subclasses override it to handle views registered through
     * setViewClickListeners.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    protected void openActivity(Class<? extends Activity> cls) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }
}
