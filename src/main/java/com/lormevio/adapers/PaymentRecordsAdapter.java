/*
 * Fills each payment record row with its kind, formatted date, amount and status, and opens the
 * record's detail screen when the row is tapped. A recycled convertView is reused, and a new row
 * is inflated only when none is passed.
 */
package com.lormevio.adapers;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.data.PaymentRecordData;
import com.lormevio.funds.PaymentDetailActivity;
import com.lormevio.utils.Utility;
import com.gjj.xa.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PaymentRecordsAdapter extends BaseListAdapter<PaymentRecordData> {
    public PaymentRecordsAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_payment_records_item, parent, false);
        }
        FrameLayout mContent = (FrameLayout) ViewHolder.get(convertView, R.id.payment_record_content);
        TextView mDesc = (TextView) ViewHolder.get(convertView, R.id.gjj_payment_record_desc);
        TextView mDate = (TextView) ViewHolder.get(convertView, R.id.gjj_payment_record_date);
        TextView mAmount = (TextView) ViewHolder.get(convertView, R.id.gjj_payment_record_amount);
        TextView mStatus = (TextView) ViewHolder.get(convertView, R.id.gjj_payment_record_status);
        
        final PaymentRecordData recordData = getAllDatas().get(position);
        if(recordData!=null){
        	// Both flags equal to 1 means combined housing fund and social insurance. If neither
        	// is 1, mDesc is cleared.
        	if(recordData.getISPAYAF()==1 && recordData.getISPAYSI()==1){
        		mDesc.setText("公积金社保缴存");
        	}else if(recordData.getISPAYAF()==1 && recordData.getISPAYSI()!=1){
        		mDesc.setText("公积金缴存");
        	}else if(recordData.getISPAYAF()!=1 && recordData.getISPAYSI()==1){
        		mDesc.setText("社保缴存");
        	}else{
        		mDesc.setText("");
        	}
        	try{
        		// SimpleDateFormat formats in the device's default time zone.
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        		Date date = new Date();
        		// ADDDATE is epoch milliseconds as text. If it is not numeric, the date field is
        		// cleared.
        		date.setTime(Long.parseLong(recordData.getADDDATE()));
        		mDate.setText(sdf.format(date));
        	}catch(NumberFormatException e){mDate.setText("");}
        	mAmount.setText(recordData.getAMOUNT());
        	// A non-empty local entry for this record id overrides the pending-payment status. The
        	// new label is written into the record itself, so later binds of the same object show
        	// it without checking again.
        	if("待支付".equals(recordData.getCURRENTSTATUSNAME()) && !TextUtils.isEmpty(Utility.getSpData(getContext(), "LOCAL_SUCCESS_RECORD_ID_"+recordData.getRECORDID()))){//如果当前状态为待支付---->改为支付完成待处理
        		recordData.setCURRENTSTATUSNAME("支付完成待处理");
        	}
        	mStatus.setText(recordData.getCURRENTSTATUSNAME());
        	mContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the record id is passed on, and the detail screen is started from the
					// inflater's context.
					Intent intent = PaymentDetailActivity.getStartIntent(getContext(), recordData.getRECORDID());
		            getInflater().getContext().startActivity(intent);
				}
			});
        }
        return convertView;
    }
}
