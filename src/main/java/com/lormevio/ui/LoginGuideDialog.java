/*
 * Builds a guide dialog once in the constructor, with a title, content text, a close button and a
 * list of item buttons. setItemsData appends one button per item and stores the item in the
 * button's tag. Tapping a button passes that item to the picker listener and closes the dialog.
 * showDialog toggles: it closes the dialog when it is showing and shows it otherwise.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.ui.ListPicker.IListPickerItem;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.gjj.xa.R;

import java.util.List;

/**登录指导弹框*/
public class LoginGuideDialog<T extends IListPickerItem>
{
    private Context mContext;
    private Dialog mDialog;
    private TextView mTitleView;
    private LinearLayout mBtnLayout;
    private TextView mContentView;
    private OnListPickerChangedListener<T> onListPickerChangedListener;

    public LoginGuideDialog(Context context)
    {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.login_guide_dialog, null);
        mTitleView = (TextView) view.findViewById(R.id.guide_title);
        mContentView = (TextView) view.findViewById(R.id.guide_content);
        mBtnLayout = (LinearLayout) view.findViewById(R.id.guide_list_layout);
        view.findViewById(R.id.guide_dialog_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mDialog.dismiss();
            }
        });
        mDialog = new Dialog(mContext, R.style.gjjDialog);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(view);
    }

    /**
     * Buttons are appended without removing earlier ones, so each call adds to the list. A null or
     * empty list adds nothing.
     */
    public void setItemsData(List<T> datas)
    {
        if (datas != null && datas.size() > 0)
        {
            for (int i = 0; i < datas.size(); i++)
            {
                View view = LayoutInflater.from(mContext).inflate(R.layout.list_login_guide_item, null);
                TextView textView = (TextView) view.findViewById(R.id.guide_item_btn);
                textView.setText(datas.get(i).getItemContent());
                textView.setTag(datas.get(i));
                textView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (onListPickerChangedListener != null)
                        {
                            // The tag set above is read back and cast to T, so the listener
                            // receives the same item object that labelled the button.
                            onListPickerChangedListener.onListPickerChanged(view, (T) view.getTag());
                        }
                        mDialog.dismiss();
                    }
                });
                mBtnLayout.addView(view);
            }
        }
    }

    public void setTitle(String title)
    {
        mTitleView.setText(title);
    }

    /**
     * 设置显示内容
     */
    public void setContent(String content)
    {
        mContentView.setText(content);
    }

    public void showDialog()
    {
        // A second call while the dialog is visible closes it instead of reopening it.
        if (mDialog.isShowing())
        {
            mDialog.dismiss();
        }
        else
        {
            mDialog.show();
        }
    }

    public void setOnListPickerChangedListener(OnListPickerChangedListener<T> onListPickerChangedListener)
    {
        this.onListPickerChangedListener = onListPickerChangedListener;
    }
}
