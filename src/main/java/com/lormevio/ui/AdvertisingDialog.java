/*
 * Shows a full-width, content-height dialog with a swipeable pager of image pages, a row of
 * indicator dots and a close button. updateData fills it by building one clickable page and one
 * dot per entry item and installing a new adapter. The page-change listener set up in the
 * constructor then restyles the dots as the user swipes. Tapping a page runs that item's entry
 * action and closes the dialog, and showDialog rewinds to the first page before showing.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lormevio.adapers.ViewPagerWithviewsAdapter;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.ui.viewpager.ZoomOutPageTransformer;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.xa.R;

import java.util.ArrayList;
import java.util.List;

public class AdvertisingDialog extends Dialog {
    private FragmentManager mFragmentManager;
    private LinearLayout mPagerDots;
    private ViewPager mPagers;
    private ImageView mCloseView;

    /**
     * Sizes the window to full width and content height before inflating the layout. The
     * FragmentManager is kept only to hand to the entry action when a page is tapped.
     */
    public AdvertisingDialog(Context context, int theme, FragmentManager fragmentManager) {
        super(context, theme);
        mFragmentManager = fragmentManager;
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_advertising_content, null);
        mPagerDots = (LinearLayout) view.findViewById(R.id.content_pager_dots);
        mPagers = (ViewPager) view.findViewById(R.id.content_pager);
        mPagers.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is recomputed on each selection: the selected one becomes the wide
                // oval (15 by 5.5 dp) and the rest become 5.5 dp circles. For example, with three
                // pages and position 1, child 1 is the oval and children 0 and 2 are circles. The
                // cast assumes mPagerDots holds only ImageViews, which is how updateData builds
                // it.
                int dotWidthSize = Utility.dip2px(getContext(),15);
                int dotHeightSize = Utility.dip2px(getContext(),5.5f);
                for (int i = 0; i < mPagerDots.getChildCount(); i++) {

                    ImageView child = (ImageView) mPagerDots.getChildAt(i);
                    if (i == position) {
                        child.setImageResource(R.drawable.gjj_oval_dot_white);
                        child.getLayoutParams().width = dotWidthSize;
                        child.getLayoutParams().height = dotHeightSize;
                    } else {
                        //设置为小圆点的背景
                        child.setImageResource(R.drawable.gjj_circle_dot_white);
                        child.getLayoutParams().width = dotHeightSize;
                        child.getLayoutParams().height = dotHeightSize;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to three pages alive on each side of the current one and leaves a 35-pixel gap
        // between pages. Pages are drawn in reverse order while ZoomOutPageTransformer transforms
        // them.
        mPagers.setOffscreenPageLimit(3);
        mPagers.setPageMargin(35);
        mPagers.setPageTransformer(true, new ZoomOutPageTransformer());
        mCloseView = (ImageView) view.findViewById(R.id.dialog_close);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    public void updateData(List<GjjHomeEntryItemData> datas) {
        // A null list is treated as empty, which clears the dots and installs an adapter with no
        // pages.
        if (datas == null)
            datas = new ArrayList<>();
        // Old dots are removed first so that the dot count equals the number of pages built below.
        mPagerDots.removeAllViews();
        int dotWidthSize = Utility.dip2px(getContext(), 15);
        int dotHeightSize = Utility.dip2px(getContext(), 5.5f);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            final GjjHomeEntryItemData data = datas.get(i);
            View layout = getLayoutInflater().inflate(R.layout.fragment_advertising_item, null);
            SimpleDraweeView imgview = (SimpleDraweeView) layout.findViewById(R.id.advertising_item_img);
            // Clearing the URI first drops any image left on the view before the new one is
            // requested.
            imgview.setImageURI((android.net.Uri) null);
            imgview.setImageURI(NetEntryHelper.getImgUri(getContext(), data.getImg()));
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetEntryHelper.executeEntryAction(getContext(), mFragmentManager, data);
                    AdvertisingDialog.this.dismiss();
                }
            });
            // Pages after the first start at half opacity and 85% scale, so only the first page
            // appears at full size before any swipe.
            if (i != 0) {
                layout.setAlpha(0.5f);
                layout.setScaleX(0.85f);
                layout.setScaleY(0.85f);
            }
            views.add(layout);
            ImageView imageview = new ImageView(getContext());
            imageview.setScaleType(ImageView.ScaleType.CENTER);
            // The first dot starts as the selected oval to match page 0. Later dots get a 12.5 dp
            // left margin that spaces them apart.
            if (i == 0) {
                imageview.setImageResource(R.drawable.gjj_oval_dot_white);
                mPagerDots.addView(imageview, dotWidthSize, dotHeightSize);
            } else {
                imageview.setImageResource(R.drawable.gjj_circle_dot_white);
                mPagerDots.addView(imageview, dotHeightSize, dotHeightSize);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageview.getLayoutParams();
                params.setMargins(Utility.dip2px(getContext(), 12.5f), 0, 0, 0);
            }
        }
        ViewPagerWithviewsAdapter pagerAdapter = new ViewPagerWithviewsAdapter(views);
        mPagers.setAdapter(pagerAdapter);
    }

    public void showDialog() {
        // Does nothing if the dialog is already showing. The rewind to page 0 only runs when the
        // pager currently has child page views.
        if (!isShowing()) {
            if (mPagers != null && mPagers.getChildCount() > 0)
                mPagers.setCurrentItem(0);
            show();
        }
    }
}
