/*
 * Binds forum comments into rows showing the author avatar, name, time, emoji-capable content and,
 * when present, the comment being replied to. The avatar placeholder is chosen first and the
 * remote avatar is then requested over it, so rows without a URL fall back to the placeholder.
 * Every conditional field is set in both branches because rows are recycled. Row taps are
 * forwarded, with the comment and its position, to the listener registered through
 * setForumCommentClickListener, which is read at tap time and so may be set any time before a tap.
 */
package com.lormevio.adapers;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.data.ForumCommentListData;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.xa.R;

public class ForumCommentListAdapter extends BaseListAdapter<ForumCommentListData> {

  private ForumCommentClickListener mForumCommentClickListener;

  public void setForumCommentClickListener(ForumCommentClickListener forumCommentClickListener) {
    this.mForumCommentClickListener = forumCommentClickListener;
  }

  public ForumCommentListAdapter(LayoutInflater inflater) {
    super(inflater);
  }

  @Override public View getView(final int postion, View view, ViewGroup viewGroup) {

    if (view == null) {
      view = LayoutInflater.from(getContext())
          .inflate(R.layout.list_forum_detail_comment_item, viewGroup, false);
    }

    final SimpleDraweeView commentHeadPhoto =
        (SimpleDraweeView) ViewHolder.get(view, R.id.forum_comment_head_photo);
    final TextView commentName = (TextView) ViewHolder.get(view, R.id.forum_comment_name);
    final TextView commentTime = (TextView) ViewHolder.get(view, R.id.forum_comment_time);
    final EmojiconTextView commentContent =
        (EmojiconTextView) ViewHolder.get(view, R.id.forum_comment_content);
    final LinearLayout commentCommentLayout =
        (LinearLayout) ViewHolder.get(view, R.id.forum_comment_comment_layout);
    final TextView commentCommentName =
        (TextView) ViewHolder.get(view, R.id.forum_comment_comment_name);
    final EmojiconTextView commentCommentContent =
        (EmojiconTextView) ViewHolder.get(view, R.id.forum_comment_comment_content);

    final ForumCommentListData data = getAllDatas().get(postion);

    final String uNickname = Utility.getSpData(getContext(), "LOCAL_USER_NICKNAME");

    // The current user counts as the author when logged in and the author name equals the nickname
    // saved in shared preferences. In that case the placeholder is the drawable whose resource
    // name is stored under the default-photo key, resolved by name at runtime; everyone else gets
    // the generic forum avatar.
    if (Utility.isLogined(getContext())
        && !TextUtils.isEmpty(data.getCommentAuthorName())
        && data.getCommentAuthorName().equals(uNickname)) {

      final String defaultImgName =
          Utility.getSpData(getContext(), "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");

      final int imgId = getContext().getResources().
          getIdentifier(defaultImgName, "drawable", getContext().getPackageName());

      commentHeadPhoto.getHierarchy()
          .setPlaceholderImage(ContextCompat.getDrawable(getContext(), imgId));
    } else {
      commentHeadPhoto.getHierarchy()
          .setPlaceholderImage(
              ContextCompat.getDrawable(getContext(), R.drawable.forum_default_avatar));
    }

    if (!TextUtils.isEmpty(data.getCommentAuthorAvatar())) {
      commentHeadPhoto.setImageURI(Uri.parse(data.getCommentAuthorAvatar()));
    } else {
      // Passing null clears any image a recycled row was showing, leaving only the placeholder.
      commentHeadPhoto.setImageURI(null);
    }

    commentName.setText(data.getCommentAuthorName());

    commentTime.setText(data.getCommentCreateTime());

    commentContent.setText(data.getCommentContent());

    if (data.getComment() != null) {
      commentCommentLayout.setVisibility(View.VISIBLE);

      // The quoted comment is shown as "@" plus its author name, followed by its content.
      commentCommentName.setText("@" + data.getComment().getCommentAuthorName());

      commentCommentContent.setText(data.getComment().getCommentContent());
    } else {
      // The texts are blanked as well as the layout hidden, so a recycled row does not carry over
      // the previous reply.
      commentCommentLayout.setVisibility(View.GONE);

      commentCommentName.setText("");

      commentCommentContent.setText("");
    }

    // The listener captures this bind's data and position, replacing the one from any earlier bind
    // of the same view.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (mForumCommentClickListener != null) {
          mForumCommentClickListener.onClick(data, postion);
        }
      }
    });

    return view;
  }

  public static interface ForumCommentClickListener {
    void onClick(ForumCommentListData data, int postion);
  }
}
