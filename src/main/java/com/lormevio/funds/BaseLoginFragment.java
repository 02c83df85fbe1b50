/*
 * Provides a title-less, non-cancelable dialog fragment base that subclasses use to show toasts,
 * check connectivity and show or hide one progress dialog that is created on first use. showDialog
 * builds that dialog once and reuses it. dismissDialog and setProgressDialogCancelable do nothing
 * until it exists, and onDestroy dismisses it so it does not outlive the fragment.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormevio.utils.Utility;

public class BaseLoginFragment extends DialogFragment
{
    private Dialog mProgressDialog;

    public BaseLoginFragment()
    {
        // Set in the constructor so the style and the non-cancelable flag are in place before the
        // framework builds the fragment's dialog.
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void showToast(String s)
    {
        // Skips the toast when the fragment has no host, because getString and Toast need an
        // attached context.
        if(getContext() == null || !isAdded() || isDetached())
        {
            return;
        }

        // A null or empty message falls back to the generic error string, so callers can pass a
        // server message without checking it.
        if(TextUtils.isEmpty(s))
        {
            Toast.makeText(getContext(), getString(R.string.gjj_friendly_error_toast), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
        }
    }

    /***
     * 判断网络是否连接，未连接则弹出提示
     *
     * @return 是否连接
     */
    protected boolean isNetConneted()
    {
        // Returns false without a toast when there is no context, since showToast would return
        // early anyway.
        if(getContext() == null)
        {
            return false;
        }

        if (Utility.isNetworkConnected(getContext()))
        {
            return true;
        }
        else
        {
            showToast(getString(R.string.gjj_network_not_connected));
        }
        return false;
    }

    protected void showDialog()
    {
        if (mProgressDialog == null)
        {
            mProgressDialog = new Dialog(getContext(), R.style.gjjProgressDialog);
            // The progress dialog starts cancelable. Subclasses can lock it with
            // setProgressDialogCancelable while a request must finish.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setContentView(R.layout.progress_dialog_content);
        }

        mProgressDialog.show();
    }

    protected void setProgressDialogCancelable(boolean cancelable)
    {
        if(mProgressDialog != null)
        {
            mProgressDialog.setCancelable(cancelable);
        }
    }

    protected void dismissDialog()
    {

        // The isShowing check makes repeated calls harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy()
    {
        dismissDialog();
        super.onDestroy();
    }

}
