/*
 * A bottom-sheet dialog that exposes the sheet's BottomSheetBehavior to callers. On every show it
 * reopens the sheet if the sheet was left hidden.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.gjj.xa.R;

public class BottomDialog extends BottomSheetDialog{

    BottomSheetBehavior behavior;
    View container;

    public BottomDialog(Context context) {
        super(context);
    }

    public BottomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        super.setContentView(layoutResId);
        View bottomSheet = findViewById(R.id.design_bottom_sheet);
        behavior = bottomSheet != null ?BottomSheetBehavior.from(bottomSheet):null ;
    }

    @Nullable
    public BottomSheetBehavior getBehavior() {
        return behavior;
    }

    @Override
    public void show() {
        super.show();
        if (container == null ) {
            container = findViewById(R.id.design_bottom_sheet);
        }
        // Posting defers the state check until the view has been laid out after show. A sheet left
        // in STATE_HIDDEN would otherwise stay invisible, so it is expanded.
        container.post(new Runnable() {
            @Override
            public void run() {
                BottomSheetBehavior<View> from = BottomSheetBehavior.from(container);
                if ( from.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    from.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
    }
}
