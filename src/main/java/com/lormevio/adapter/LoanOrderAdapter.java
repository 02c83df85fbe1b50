/*
 * Fills loan-order rows with the product name, the amount, the period, a status label and the
 * monthly payment, each formatted through a string resource. getOrderStatusDesc is static and maps
 * numeric state codes to their labels, so code outside the adapter can also use it.
 */
package com.lormevio.adapter;

import android.content.Context;

import com.lormevio.data.LoanOrderInfo;
import com.lormevio.utils.NumberUtil;
import com.gjj.xa.R;

public class LoanOrderAdapter extends CommonAdapter<LoanOrderInfo> {

    private final Context mContext;

    public LoanOrderAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.mContext = context;
    }

    @Override
    public void convert(int position, ViewHolder holder, LoanOrderInfo loanOrderInfo) {
        holder.setText(R.id.tv_loan_pro_name, loanOrderInfo.cloanProName);
        // The parsed amount is divided by 10,000 before formatting, so 50000 is shown as 5.0 in
        // the ten-thousand unit.
        holder.setText(R.id.tv_loan_amount, mContext.getString(R.string.thousand_unit, NumberUtil.getDouble(loanOrderInfo.imoney, 0.0F) / 10000.0));
        holder.setText(R.id.tv_loan_period, mContext.getString(R.string.period_unit, loanOrderInfo.iperiod));
        holder.setText(R.id.tv_loan_status, getOrderStatusDesc(loanOrderInfo.istate));
        holder.setText(R.id.tv_monthly_payment, mContext.getResources().getString(R.string.monthly_repayment, loanOrderInfo.iperiodmoney));
    }

    /**
     * 获取订单状态
     */

    public static String getOrderStatusDesc(int iState) {
        // Codes outside 0 to 10, negative ones included, give an empty string.
        String stateStr = "";
        switch (iState) {
            case 0:
                stateStr = "待完善资料";
                break;
            // States 1, 2 and 3 all show the same under-review label.
            case 1:
            case 2:
            case 3:
                stateStr = "审核中";
                break;
            case 4:
                stateStr = "借款成功";
                break;
            case 5:
                stateStr = "审核失败";
                break;
            case 6:
                stateStr = "个人资料错误";
                break;
            case 7:
                stateStr = "订单已过期";
                break;
            case 8:
                stateStr = "借款失败";
                break;
            case 9:
                stateStr = "放款成功";
                break;
            case 10:
                stateStr = "放款失败";
                break;
            default:
        }
        return stateStr;
    }

}
