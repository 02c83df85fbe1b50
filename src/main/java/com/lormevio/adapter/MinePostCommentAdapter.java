/*
 * Binds rows showing comments on the user's posts. The top of each row shows the latest comment's
 * avatar, author, time and text. Below it, the original content is quoted with a coloured prefix.
 * When the latest commenter's name equals the locally stored nickname, the avatar placeholder is
 * the user's stored default picture; otherwise it is a generic avatar. Every view is set again on
 * each bind, because rows are recycled. commentType 0 or 1 picks the prefix style and the line
 * limit of the quoted text.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.lormevio.data.ForumMinePostCommentedInfo;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.xa.R;

public class MinePostCommentAdapter extends CommonAdapter<ForumMinePostCommentedInfo> {

    private final Context mContext;

    public MinePostCommentAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.mContext = context;
    }

    @Override
    public void convert(int position, ViewHolder holder, ForumMinePostCommentedInfo commentInfo) {
        // Without a latest comment the row's avatar, name, time and text are cleared.
        if (commentInfo.articleLatestCmt != null) {
            SimpleDraweeView photoView = holder.getView(R.id.user_photo);
            String uNickname = Utility.getSpData(mContext, "LOCAL_USER_NICKNAME");
            // The stored nickname is compared with the comment author's name. An empty stored
            // nickname never matches.
            if (!StringUtil.isNullOrEmpty(uNickname) && uNickname.equals(commentInfo.articleLatestCmt.commentAuthorName)) {
                String defaultImgName = Utility.getSpData(mContext, "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
                // The drawable is looked up by its stored name. getIdentifier returns 0 when no
                // drawable has that name.
                int imgId = mContext.getResources().getIdentifier(defaultImgName, "drawable", mContext.getPackageName());
                photoView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(mContext, imgId));
            } else {
                //防止重用机制在Default_avatar的地方显示了用户头像
                photoView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(mContext, R.drawable.forum_default_avatar));
            }
            // The placeholder is set before the image URI, so it shows while the photo loads.
            photoView.setImageURI(Uri.parse(commentInfo.articleLatestCmt.commentAuthorThumbnailURL));
            holder.setText(R.id.tv_nickname, getText(commentInfo.articleLatestCmt.commentAuthorName));
            holder.setText(R.id.tv_time, getText(commentInfo.articleLatestCmt.timeAgo));
            EmojiconTextView commentTextView = holder.getView(R.id.tv_comment_message);
            commentTextView.setText(getText(commentInfo.articleLatestCmt.commentContent));
        } else {
            SimpleDraweeView photoView = holder.getView(R.id.user_photo);
            photoView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(mContext, R.drawable.forum_default_avatar));
            // Clearing the image makes the generic placeholder show instead of a recycled row's
            // photo.
            photoView.setImageURI((Uri) null);
            holder.setText(R.id.tv_nickname, "");
            holder.setText(R.id.tv_time, "");
            EmojiconTextView commentTextView = holder.getView(R.id.tv_comment_message);
            commentTextView.setText("");
        }
        EmojiconTextView originTextView = holder.getView(R.id.tv_origin_message);
        // Empty or null origin content hides the quoted view.
        if (StringUtil.isNullOrEmpty(commentInfo.originContent)) {
            originTextView.setVisibility(View.GONE);
        } else {
            originTextView.setVisibility(View.VISIBLE);
            // Type 0 allows 2 lines and type 1 allows 3. Any other type keeps the recycled row's
            // earlier line limit, and buildOriginMessage returns null for it.
            if (commentInfo.commentType == 0) {
                originTextView.setMaxLines(2);
            } else if (commentInfo.commentType == 1) {
                originTextView.setMaxLines(3);
            }
            originTextView.setText(buildOriginMessage(commentInfo));
        }

    }

    private SpannableStringBuilder buildOriginMessage(ForumMinePostCommentedInfo commentInfo) {
        SpannableStringBuilder buildText = null;
        switch (commentInfo.commentType) {
            case 0: {
                String prefixText = "原文：";
                String text = prefixText + commentInfo.originContent;
                buildText = StringUtil.buildSingleTextStyle(mContext, text, 0, prefixText.length(), R.color.gjj_text_second_2, -1);
                break;
            }
            case 1: {
                String prefixText = "@" + commentInfo.originAuthorName;
                String text = prefixText + "\n" + commentInfo.originContent;
                buildText = StringUtil.buildSingleTextStyle(mContext, text, 0, prefixText.length(), R.color.gjj_text_blue_3, -1);
                break;
            }
        }
        return buildText;
    }

    /**
     * Null or empty text becomes "", so a recycled row never keeps an earlier comment's text.
     */
    private String getText(String text) {
        return StringUtil.isNullOrEmpty(text) ? "" : text;
    }
}
