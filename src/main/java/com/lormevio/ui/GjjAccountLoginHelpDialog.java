/*
 * Shows a dialog listing login help questions, with one tappable row per question and a one-pixel
 * divider between rows. showDialog acts as a toggle: the first call builds and shows the dialog, a
 * call while it is showing just closes it, and a call while it is hidden rebuilds the rows from
 * the new list and shows it. Tapping a row either starts an Android intent parsed from an
 * "intent:" link or passes the link to Utility.gotoWeb. The dialog then closes.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.data.GjjLoginConfig;
import com.lormevio.utils.Utility;
import com.gjj.xa.R;

import java.net.URISyntaxException;
import java.util.List;

public class GjjAccountLoginHelpDialog
{

    private Context mContext;
    private Dialog mDialog;
    private LinearLayout mLineaerHelp;

    public GjjAccountLoginHelpDialog(Context context)
    {
        mContext = context;
    }

    /**
     * listItems is read without a null check on both build paths, so callers must pass a list. An
     * empty list gives an empty dialog.
     */
    public void showDialog(List<GjjLoginConfig.ResultsEntity.QuestionsEntity> listItems)
    {
        if (mDialog == null)
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.gjj_account_login_help_dialog, null);
            mLineaerHelp = (LinearLayout) view.findViewById(R.id.login_help);
            addLieaerQues(listItems);
            mDialog = new Dialog(mContext, R.style.gjjDialog);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setContentView(view);
            mDialog.show();
        }
        else
        {
            if (mDialog.isShowing())
            {
                mDialog.dismiss();
            }
            else
            {
                mLineaerHelp.removeAllViewsInLayout();
                addLieaerQues(listItems);
                mDialog.show();
            }
        }

    }

    /**
     * 加载文本
     */
    private void addLieaerQues(List<GjjLoginConfig.ResultsEntity.QuestionsEntity> listItems)
    {
        // For n questions this adds 2n - 1 children, because no divider follows the last row. For
        // example, three questions give text, divider, text, divider, text.
        for (int i = 0; i < listItems.size(); i++)
        {
            TextView showMoreView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.login_help_item, null);
            showMoreView.setText(listItems.get(i).getQues());
            final GjjLoginConfig.ResultsEntity.QuestionsEntity entity = listItems.get(i);
            showMoreView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Only links beginning with "intent:" are parsed as intents. Every other link,
                    // including an empty one, is handed to gotoWeb together with the question
                    // text.
                    if (!TextUtils.isEmpty(entity.getQlink()) && entity.getQlink().startsWith("intent:"))
                    {
                        try
                        {
                            // Every occurrence of the text pkg in the link is replaced with this
                            // app's package name before parsing. The selector is then cleared and
                            // all four URI-permission grant flags are removed, so the intent is
                            // started with neither.
                            Intent intent = Intent.parseUri(entity.getQlink().trim()
                                    .replace("pkg", mContext.getPackageName()), 0);
                            intent.setSelector(null);
                            intent.setFlags(intent.getFlags()
                                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            // A malformed link, or one no installed app can open, is silently
                            // skipped, and the dialog still closes.
                            mContext.startActivity(intent);
                        } catch (URISyntaxException | ActivityNotFoundException e) {
                        }
                    }
                    else
                    {
                        Utility.gotoWeb(mContext, entity.getQues(), entity.getQlink());
                    }
                    mDialog.dismiss();
                }
            });
            mLineaerHelp.addView(showMoreView);
            if (i < listItems.size() - 1)
            {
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
