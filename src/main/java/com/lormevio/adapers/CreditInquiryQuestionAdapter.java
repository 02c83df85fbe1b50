/*
 * Renders each credit-inquiry question as a row holding its text and a RadioGroup of option
 * buttons built at bind time. getView fills in the question text, tags the group with the question
 * number and clears any buttons left from a recycled row. constructRadioButton then adds one
 * styled RadioButton per option, tagged with that option's number, so a selection can be mapped
 * from the group and checked button back to question and answer.
 */
package com.lormevio.adapers;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lormevio.data.CreditInquiryQuestionData;
import com.gjj.xa.R;

import java.util.List;

public class CreditInquiryQuestionAdapter extends BaseListAdapter<CreditInquiryQuestionData> {

  public CreditInquiryQuestionAdapter(LayoutInflater inflater) {
    super(inflater);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext())
          .inflate(R.layout.list_credit_inquiry_question_item, parent, false);
    }

    final TextView itemDesc = ViewHolder.get(convertView, R.id.credit_question_desc);
    final RadioGroup itemGroup = ViewHolder.get(convertView, R.id.credit_question_radio_group);

    final CreditInquiryQuestionData qData = getAllDatas().get(position);

    if (qData != null) {
      itemDesc.setText(qData.getQuestionName());

      itemGroup.setTag(qData.getQuestionNo());

      // Recycled rows still hold the previous question's buttons, and without clearing them the
      // options would pile up. The rebuilt buttons start unchecked, so a row rebound after
      // scrolling shows no choice.
      itemGroup.removeAllViews();

      constructRadioButton(qData.getOptions(),itemGroup);
    }

    return convertView;
  }

  private void constructRadioButton(List<CreditInquiryQuestionData.CreditInquiryQuestionItem> qItems,RadioGroup itemGroup) {
    // A null option list leaves the group empty.
    if (qItems != null) {
      for (int i = 0; i < qItems.size(); i++) {
        final RadioButton rBtn = new RadioButton(getContext());

        // The button is added before its layout params are read, because addView gives it the
        // RadioGroup.LayoutParams that the cast below depends on.
        itemGroup.addView(rBtn);
        rBtn.setButtonDrawable(R.drawable.gjj_round_radiobtn_selector);
        rBtn.setGravity(Gravity.CENTER);
        rBtn.setPadding(
            getContext().getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_padding), 0,
            0, 0);
        rBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_primary));
        rBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            getContext().getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_second_size));

        final RadioGroup.LayoutParams layoutParams =
            (RadioGroup.LayoutParams) rBtn.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = getContext().getResources().
            getDimensionPixelSize(R.dimen.gjj_credit_item_radio_height);

        rBtn.setText(qItems.get(i).getValue());
        // The option number goes in the button's tag, paired with the question number stored in
        // the group's tag.
        rBtn.setTag(qItems.get(i).getNum());
      }
    }
  }
}
