/*
 * A TextView used as a submit button whose enabled look follows the text of a bound EditText.
 * bindEditText adds a watcher that runs after each edit. When the input is valid, the button
 * becomes clickable with the green background and white text; otherwise it becomes unclickable
 * with the disabled background and colour. Valid means a phone number accepted by
 * Utility.checkIsPhoneNumber in phone mode, or any non-empty text in the other mode.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.utils.Utility;
import com.gjj.xa.R;

public class GjjSubmitButton extends TextView
{

    private boolean mIsPhoneFormat;

    private static final int TEXT_SIZE = 17;

    private EditText mBindEdit;


    public GjjSubmitButton(Context context)
    {
        super(context);
        init();
    }

    public GjjSubmitButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public GjjSubmitButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Text size is set to 17 in density-independent units. Because init runs after the super
        // constructor, this overrides any size given in XML attributes.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
    }

    public void bindEditText(EditText edit, boolean isPhoneFormat)
    {

        // The mode is stored in a field that the watcher reads on each edit. Binding again with
        // another mode therefore changes how every watcher already added judges its text.
        mIsPhoneFormat = isPhoneFormat;

        // Nothing is checked at bind time, so the button keeps its current look until the first
        // text change. A null EditText only updates the mode.
        if (edit != null)
        {
            edit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    if (mIsPhoneFormat)
                    {
                        if (Utility.checkIsPhoneNumber(editable.toString()))
                        {
                            setClickable(true);
                            setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                            setTextColor(ContextCompat.getColor(getContext(),R.color.gjj_white));
                        }
                        else
                        {
                            setClickable(false);
                            setTextColor(ContextCompat.getColor(getContext(),R.color.gjj_login_submit_disabled_color));
                            setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                        }
                    }
                    else
                    {
                        // In the non-phone mode any single character enables the button; for
                        // example, a lone space counts as input.
                        if (editable.toString().length() > 0)
                        {
                            setClickable(true);
                            setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                            setTextColor(ContextCompat.getColor(getContext(),R.color.gjj_white));
                        }
                        else
                        {
                            setClickable(false);
                            setTextColor(ContextCompat.getColor(getContext(),R.color.gjj_login_submit_disabled_color));
                            setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                        }
                    }

                }
            });
        }
    }
}
