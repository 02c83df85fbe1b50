/*
 * A toggling help dialog like the question-list variant, but its rows come from home entry items.
 * Each row shows the item title and, when tapped, runs the item's entry action through
 * NetEntryHelper and closes the dialog. showDialog ignores a null or empty list entirely, so in
 * that case it neither builds, shows nor closes the dialog.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.NetEntryHelper;
import com.gjj.xa.R;

import java.util.List;

public class GjjAccountLoginHelpNewDialog {

    private Context mContext;
    private Dialog mDialog;
    private LinearLayout mLineaerHelp;

    public GjjAccountLoginHelpNewDialog(Context context) {
        mContext = context;
    }

    /**
     * With a non-empty list, the first call builds and shows the dialog. A call while it is
     * showing closes it without rebuilding, and a call while it is hidden replaces the rows and
     * shows it again.
     */
    public void showDialog(List<GjjHomeEntryItemData> listItems) {
        if (!ExtendUtil.isListNullOrEmpty(listItems)) {
            if (mDialog == null) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.gjj_account_login_help_dialog, null);
                mLineaerHelp = (LinearLayout) view.findViewById(R.id.login_help);
                addLieaerQues(listItems);
                mDialog = new Dialog(mContext, R.style.gjjDialog);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setContentView(view);
                mDialog.show();
            } else {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                } else {
                    mLineaerHelp.removeAllViewsInLayout();
                    addLieaerQues(listItems);
                    mDialog.show();
                }
            }
        }

    }

    /**
     * 加载文本
     */
    private void addLieaerQues(List<GjjHomeEntryItemData> listItems) {
        for (int i = 0; i < listItems.size(); i++) {
            TextView showMoreView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.login_help_item, null);
            showMoreView.setText(listItems.get(i).getTitle());
            final GjjHomeEntryItemData entity = listItems.get(i);
            showMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No FragmentManager is held here, so null is passed to the entry action.
                    NetEntryHelper.executeEntryAction(mContext, null, entity);
                    mDialog.dismiss();
                }
            });
            mLineaerHelp.addView(showMoreView);
            // Dividers go only between rows, so n items yield 2n - 1 children.
            if (i < listItems.size() - 1) {
                View view = new View(mContext);
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                view.setBackgroundResource(R.color.gjj_divider);
                view.setLayoutParams(mLayoutParams);
                mLineaerHelp.addView(view);
            }
        }
    }
}
