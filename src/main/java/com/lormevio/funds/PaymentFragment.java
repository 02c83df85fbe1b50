/*
 * Home-screen tile that opens the payment flow. Its button area is sized to the height
 * FundHomeActivity computes for top fragments. A tap starts PaymentStep1Activity when a non-empty
 * "appId" is stored in shared data, and otherwise shows a toast and opens the normal login box.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;

public class PaymentFragment extends BaseFragment implements OnFragmentFocusChangedListener, View.OnClickListener {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, null);
        initView(view);
        return view;
    }

    private void initView(View contentView) {
        RelativeLayout paymentBtnLayout = (RelativeLayout) contentView.findViewById(R.id.gjj_payment_btn_layout);
        paymentBtnLayout.setOnClickListener(this);

        ViewGroup.LayoutParams lp  = paymentBtnLayout.getLayoutParams();
        // Overrides the height from the layout file so this tile matches the other top fragments.
        lp.height = FundHomeActivity.getTopFragmentDefaultHeight(getActivity());
        paymentBtnLayout.setLayoutParams(lp);
    }

    @Override
    public void onFocusChanged(int newPosition) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_payment_btn_layout:
                // A missing or empty "appId" is treated as logged out.
                if (TextUtils.isEmpty(Utility.getSpData(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    // Only opens the login box; the payment screen is not started after a later
                    // login.
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    Intent intent = new Intent(getContext(), PaymentStep1Activity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
