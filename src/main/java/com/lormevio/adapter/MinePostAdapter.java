/*
 * Binds rows of the user's own posts. Each row shows the author avatar, name, relative time and
 * post text. The origin-message view is always hidden. The avatar placeholder is a drawable whose
 * name is read from stored preferences.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.lormevio.data.ForumMinePostInfo;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.xa.R;

public class MinePostAdapter extends CommonAdapter<ForumMinePostInfo> {

    private final Context mContext;

    public MinePostAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.mContext = context;
    }

    @Override
    public void convert(int position, ViewHolder holder, ForumMinePostInfo commentInfo) {
        SimpleDraweeView photoView = holder.getView(R.id.user_photo);
        // The drawable name is read on every bind and turned into a resource id. getIdentifier
        // returns 0 when no drawable of that name exists.
        String defaultImgName = Utility.getSpData(mContext, "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
        int imgId = mContext.getResources().getIdentifier(defaultImgName, "drawable", mContext.getPackageName());
        // The placeholder is set before the image URI, so it shows while the photo loads.
        photoView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(mContext, imgId));
        photoView.setImageURI(Uri.parse(commentInfo.articleAuthorThumbnailURL20));
        holder.setText(R.id.tv_nickname, getText(commentInfo.articleAuthorName));
        holder.setText(R.id.tv_time, getText(commentInfo.timeAgo));
        EmojiconTextView commentMsgTv = holder.getView(R.id.tv_comment_message);
        commentMsgTv.setText(getText(commentInfo.articleContent));
        holder.setVisible(R.id.tv_origin_message, false);
    }

    /**
     * Null or empty text becomes "", so a recycled row never keeps an older post's text.
     */
    private String getText(String text) {
        return StringUtil.isNullOrEmpty(text) ? "" : text;
    }
}
