/*
 * Binds one row of a reply list: the avatar, name, time and text of an item's latest comment, plus
 * a styled excerpt of the post being replied to. convert fills the views through the ViewHolder
 * supplied by CommonAdapter. It uses getText to turn missing strings into empty ones and
 * buildOriginMessage to compose the excerpt, whose layout depends on commentType.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;

import com.lormevio.data.ReplyPostInfo;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.xa.R;

/**
 * 我的回帖适配器
 */
public class MineReplyPostAdapter extends CommonAdapter<ReplyPostInfo> {
    /**
     * Used for resource lookup, for reading the stored placeholder name and for text styling; it
     * is the same context handed to the superclass.
     */
    private Context mContext;

    public MineReplyPostAdapter(Context context, int mLayoutId) {
        super(context, mLayoutId);
        mContext = context;
    }

    @Override
    public void convert(int position, ViewHolder holder, final ReplyPostInfo commentInfo) {
        // When there is no latest comment, the avatar, nickname, time and comment views are
        // cleared so they do not keep values from a recycled row.
        if (commentInfo.articleLatestCmt != null) {
            SimpleDraweeView userPhoto = (SimpleDraweeView) holder.getView(R.id.user_photo);
            // The placeholder is chosen by name at bind time. A drawable name is read through
            // Utility.getSpData and resolved with getIdentifier, which yields 0 when this package
            // has no drawable of that name.
            String defaultNameStr = Utility.getSpData(mContext, "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
            int resid = mContext.getResources().getIdentifier(defaultNameStr, "drawable", mContext.getPackageName());
            userPhoto.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(mContext,resid));
            userPhoto.setImageURI(Uri.parse(commentInfo.articleLatestCmt.commentAuthorThumbnailURL));
            holder.setText(R.id.tv_nickname, commentInfo.articleLatestCmt.commentAuthorName);
            holder.setText(R.id.tv_time, getText(commentInfo.articleLatestCmt.timeAgo));

            EmojiconTextView comment = (EmojiconTextView) holder.getView(R.id.tv_comment_message);
            comment.setText(getText(commentInfo.articleLatestCmt.commentContent));
        } else {
            ((SimpleDraweeView) holder.getView(R.id.user_photo)).setImageURI((Uri) null);
            holder.setText(R.id.tv_nickname, "");
            holder.setText(R.id.tv_time, "");
            ((EmojiconTextView) holder.getView(R.id.tv_comment_message)).setText("");
        }
        EmojiconTextView originMessage = (EmojiconTextView) holder.getView(R.id.tv_origin_message);
        // Type 0 excerpts get two lines and type 1 excerpts get three, because type 1 puts the
        // author header on its own line before the text. Any other type leaves the view's current
        // line limit in place.
        if (commentInfo.commentType == 0)
            originMessage.setMaxLines(2);
        else if (commentInfo.commentType == 1)
            originMessage.setMaxLines(3);
        SpannableStringBuilder stringBuilder = buildOriginMessage(commentInfo);
        originMessage.setText(stringBuilder);
    }

    /**
     * 补位文字
     */
    private String getText(String str) {
        // Returns an empty string for any value that StringUtil.isNullOrEmpty flags, and returns
        // every other value unchanged.
        return StringUtil.isNullOrEmpty(str) ? "" : str;
    }

    private SpannableStringBuilder buildOriginMessage(ReplyPostInfo commentInfo) {
        SpannableStringBuilder stringBuilder = null;
        switch (commentInfo.commentType) {
            case 0:
                String originText = "原文：";
                String originMessage = originText + commentInfo.originContent;
                stringBuilder = StringUtil.buildSingleTextStyle(
                        mContext,
                        originMessage,
                        0,
                        originText.length(),
                        R.color.gjj_text_second_2,
                        -1);
                break;
            case 1:
                String headerText = "@" + commentInfo.originAuthorName;
                String message = headerText + "\n" + commentInfo.originContent;
                stringBuilder = StringUtil.buildSingleTextStyle(
                        mContext,
                        message,
                        0,
                        headerText.length(),
                        R.color.gjj_text_blue_3,
                        -1);
                break;
        }
        return stringBuilder;
    }
}
