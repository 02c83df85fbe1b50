/*
 * Binds forum posts into home-list rows showing content, a row of tag chips and the last comment
 * time, and opens the post's detail screen on tap. Pinned posts get an inline image badge prefixed
 * to the content through spans. Tags come from a comma-separated string; constructTagView turns
 * each one into a styled TextView, and the chips are added in order to a layout that is emptied on
 * every bind.
 */
package com.lormevio.adapers;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.data.ForumListData;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.funds.ForumDetailActivity;
import com.lormevio.ui.CenterImageSpan;
import com.lormevio.utils.Utility;
import com.gjj.xa.R;

public class ForumListAdapter extends BaseListAdapter<ForumListData> {

  public ForumListAdapter(LayoutInflater inflater) {
    super(inflater);
  }

  @Override public View getView(int postion, View view, ViewGroup viewGroup) {

    if (view == null) {
      view = LayoutInflater.from(getContext())
          .inflate(R.layout.list_forum_home_item, viewGroup, false);
    }

    final RelativeLayout contentLayout =
        (RelativeLayout) ViewHolder.get(view, R.id.forum_item_content_layout);
    final EmojiconTextView contentView =
        (EmojiconTextView) ViewHolder.get(view, R.id.forum_item_content);
    final LinearLayout tagLayout = (LinearLayout) ViewHolder.get(view, R.id.forum_item_label_layout);
    final TextView timeView = (TextView) ViewHolder.get(view, R.id.forum_item_time);

    final ForumListData forumData = getAllDatas().get(postion);

    if (forumData != null) {

      //如果该帖子是置顶的，则在头部添加置顶标记
      if (forumData.isStickFlag()) {
        // The three-char prefix is a placeholder: chars 0 and 1 are replaced by the badge image,
        // and char 2, a space, becomes the gap before the text. The span ranges below depend on
        // this exact length.
        final SpannableString ss = new SpannableString("zd " + forumData.getContent());

        final Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.gjj_forum_for_top);
        final int contentSize =
            getContext().getResources().getDimensionPixelSize(R.dimen.gjj_forum_item_size);

        // The badge is scaled to the content text height while keeping its aspect ratio; for
        // example, a 40x20 drawable with contentSize 30 gets bounds of 60x30.
        d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * (contentSize * 1.0 / d.getIntrinsicHeight())),
            contentSize);

        final CenterImageSpan imageSpan = new CenterImageSpan(d);

        ss.setSpan(imageSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only the separating space is shrunk to the small size, which narrows the gap after the
        // badge.
        ss.setSpan(new AbsoluteSizeSpan(
                getContext().getResources().getDimensionPixelSize(R.dimen.gjj_forum_item_small_size)),
            2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(ss);
      } else {
        contentView.setText(forumData.getContent());
      }

      // The layout is emptied first because recycled rows still hold the previous post's chips.
      tagLayout.removeAllViews();

      if (!TextUtils.isEmpty(forumData.getTags())) {
        // Example: "loan,rent" gives two chips. String.split drops trailing empty pieces, so
        // "loan," gives one chip, but an inner empty piece such as "a,,b" still yields an empty
        // chip.
        final String[] tagsStrArr = forumData.getTags().split(",");

        for (int i = 0; i < tagsStrArr.length; i++) {
          tagLayout.addView(constructTagView(tagsStrArr[i], i));
        }
      }

      timeView.setText(forumData.getLastcmttime());

      contentLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Opens the detail activity for the article id of the post captured at this bind.
          getContext().startActivity(
              ForumDetailActivity.getIntent(getContext(), forumData.getArticleId()));
        }
      });
    }

    return view;
  }

  /**
   * 根据标签字符串，生成标签视图
   */
  private TextView constructTagView(String tag, int index) {
    final TextView textView = new TextView(getContext());

    final LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            Utility.dip2px(getContext(), 16.5f));

    // The first chip sits flush left, and each later chip gets the default margin as spacing from
    // the previous one.
    if (index == 0) {
      layoutParams.setMargins(0, 0, 0, 0);
    } else {
      layoutParams.setMargins(
          getContext().getResources().getDimensionPixelSize(R.dimen.gjj_default_margin), 0, 0, 0);
    }

    textView.setLayoutParams(layoutParams);

    textView.setBackgroundResource(R.drawable.gjj_rectangle_blue_bg);

    textView.setGravity(Gravity.CENTER);

    textView.setPadding(Utility.dip2px(getContext(), 6.0f), 0, Utility.dip2px(getContext(), 6.0f),
        0);

    textView.setText(tag);

    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_blue_3));

    // The size is in pixels from a dimension resource, the same small size used for the pinned
    // badge's gap.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        getContext().getResources().getDimensionPixelSize(R.dimen.gjj_forum_item_small_size));

    return textView;
  }
}
