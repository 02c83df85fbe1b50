/*
 * Shows one forum article with its paged comment list and lets the user post a comment on the
 * article or a reply to one comment. The activity reads the article id from its launch intent.
 * Pull-to-refresh and load-more both go through loadForumDetailData, which fills the list header
 * and the comment adapter. Tapping a comment or the article header picks the reply target through
 * updateCommentInputInfo, asking for confirmation before typed text is thrown away. A layout
 * listener detects the soft keyboard and scrolls the list to the chosen comment, and
 * sendForumDetailComment validates, rate-limits and posts the comment, then refreshes.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.adapers.ForumCommentListAdapter;
import com.lormevio.data.ForumArticleData;
import com.lormevio.data.ForumCommentListData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.emoji.EmojiconEditText;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.NumberUtil;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumDetailActivity extends BaseActivity implements ForumCommentListAdapter.ForumCommentClickListener{

    /**
     * Window in seconds during which the same text sent to the same target is refused again; it is
     * multiplied by 1000 before being compared with millisecond timestamps.
     */
    private static final int COMMENT_REPEAT_TIME_SPAN = 10; //秒

    /**
     * Shared-preference keys that hold the last sent comment's time, text and
     * "articleId-commentId" target, so the repeat check also works across separate openings of
     * this screen.
     */
    private static final String LOCAL_LAST_COMMENT_SEND_TIME = "LOCAL_LAST_COMMENT_SEND_TIME";
    private static final String LOCAL_LAST_COMMENT_CONTENT = "LOCAL_LAST_COMMENT_CONTENT";
    private static final String LOCAL_LAST_COMMENT_TARGET = "LOCAL_LAST_COMMENT_TARGET";

    private static final String PARAM_FORUM_ARTICLE_ID = "PARAM_FORUM_ARTICLE_ID";
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Paging state from the last successful load; load-more asks for its pn plus one, and a
     * refresh replaces it with a fresh instance.
     */
    private RecordCount mRecordCount = new RecordCount();
    private RefreshLayout mRefreshLayout;
    private String mArticleId;
    private android.view.ViewGroup mRootLayout;
    private ListView mList;
    private ForumCommentListAdapter mAdapter;
    private EmojiconEditText mCommentText;
    private View mCommitLayout;

    private ImageView mCommentBtn;

    /**
     * Reply target: an empty id and name with position -1 mean a comment on the article itself,
     * while otherwise they identify the comment being replied to and its adapter position.
     */
    private String mCommentId = "";
    private String mCommentName = "";
    private int mCommentPos = -1;

    private View mHeadLayout;

    /**
     * Set while a post is in flight and cleared in the response callback, so a second tap on send
     * cannot start a duplicate request.
     */
    private boolean mCommentIsRequesting = false;


    /**
     * mIsKeyboardShowing mirrors the last keyboard state seen by the layout listener, and
     * mIsKeyboardScrolled records whether the list was already scrolled for the current keyboard
     * opening, so the scroll happens once per opening.
     */
    private boolean mIsKeyboardShowing = false;
    private boolean mIsKeyboardScrolled = false;
    private boolean keyboardListenersAttached = false;
    /**
     * Runs on every layout pass of the root view and infers the keyboard from the space the
     * visible frame loses.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int softKeyboardHeight = 0;
            int softKeyboardHeightOffset = 0;
            int dialogHeadHeight = 0;
            Rect r = new Rect();

            // The system dimension lookups return 0 when missing, so the offsets then stay 0.
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                softKeyboardHeightOffset = getResources().getDimensionPixelSize(resourceId);
            }

            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                dialogHeadHeight = getResources().getDimensionPixelSize(resourceId);
            }

            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            // Whatever height the status bar, navigation bar and visible frame do not account for
            // is taken as the keyboard. For example, root 1920, status bar 72, navigation bar 144:
            // a visible frame of 1704 gives 0 (hidden), while 900 gives 804 (showing).
            softKeyboardHeight = mRootLayout.getRootView().getHeight() - (dialogHeadHeight + softKeyboardHeightOffset + r.height());
            if (softKeyboardHeight <= 0) {
                mIsKeyboardShowing = false;
                // When the keyboard closes after having scrolled for a reply and nothing was
                // typed, the target falls back to the article.
                if (mIsKeyboardScrolled && TextUtils.isEmpty(mCommentText.getText().toString().trim())) {
                    updateCommentInputInfo("", "", -1);
                }
            } else {
                mIsKeyboardShowing = true;
                // Scroll only on the first layout pass with the keyboard up, not on every later
                // pass while it stays open.
                if (!mIsKeyboardScrolled) {
                    mIsKeyboardScrolled = true;
                    setListViewPos(mCommentPos);
                }
            }
        }
    };

    /**
     * Needs mRootLayout, so it must run after initView; the flag keeps the listener from being
     * added twice.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached || mRootLayout == null) return;

        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }

    private void dealIntent(Intent intent) {
        if (intent != null) {
            mArticleId = intent.getStringExtra(PARAM_FORUM_ARTICLE_ID);
        }
    }

    /**
     * dealIntent runs before initView so mArticleId is set before any load; the first load starts
     * only when the network is up, otherwise the user must pull to refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealIntent(getIntent());
        setContentView(R.layout.activity_forum_detail);
        initView();
        attachKeyboardListeners();
        if (isNetConneted()) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity.
     */
    public static Intent getIntent(Context context, String articleId) {
        Intent intent = new Intent(context, ForumDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_FORUM_ARTICLE_ID, articleId);
        return intent;
    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.gjj_white));
        mToolbar.setNavigationIcon(R.drawable.arrow_left_blue);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gjj_about_desc_color));
        mToolbar.setTitle("详情");
        setSupportActionBar(mToolbar);

        mRootLayout = (android.view.ViewGroup)findViewById(R.id.rootview);

        mCommitLayout = findViewById(R.id.forum_detail_commit_layout);

        mCommentText = (EmojiconEditText)findViewById(R.id.forum_detail_commit_edit);
        mCommentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        mCommentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The send button's look is updated on each edit from the trimmed length, and every
            // edit beyond 300 characters shows the too-long toast again.
            @Override
            public void afterTextChanged(Editable editable) {
                int commentLength = editable.toString().trim().length();

                refreshSubmit(commentLength);

                if (commentLength > 300) {
                    showToast(getResources().getString(R.string.gjj_forum_detail_comment_max_tip));
                }
            }
        });

        mCommentBtn = (ImageView)findViewById(R.id.forum_detail_commit_btn);
        mCommentBtn.setOnClickListener(this);


        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setNoDataDrawable(null);
        // A refresh reloads page one with the article header; load-more only appends comments.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadForumDetailData(false);
            }
        });
        mRefreshLayout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(RecordCount recordCount) {
                loadForumDetailData(true);
            }
        });

        // The article itself is shown as a non-selectable list header, so it sits at adapter
        // position 0 and comment positions are offset by one in setListViewPos.
        mHeadLayout = getLayoutInflater().inflate(R.layout.layout_forum_detail_head, null);
        mHeadLayout.findViewById(R.id.forum_detail_content_layout).setOnClickListener(this);

        mList = (ListView)findViewById(R.id.list);
        mAdapter = new ForumCommentListAdapter(getLayoutInflater());
        mAdapter.setForumCommentClickListener(this);
        mList.setAdapter(mAdapter);
        mList.addHeaderView(mHeadLayout, null, false);

        // The list and the input bar stay hidden until the first successful load makes them
        // visible in updateHeadView.
        mList.setVisibility(View.GONE);
        mCommitLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Sending requires a login; otherwise the login box is opened and nothing is sent.
            case R.id.forum_detail_commit_btn:
                if (!Utility.isLogined(this)) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getSupportFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                    return;
                }
                sendForumDetailComment();
                break;
            // Tapping the article switches the reply target back to the article, asking first only
            // when a user is being replied to and text has been typed.
            case R.id.forum_detail_content_layout:
                if (!TextUtils.isEmpty(mCommentName) && !TextUtils.isEmpty(mCommentText.getText().toString().trim())) {
                    SpannableString spanMsg = new SpannableString("确定要取消对用户@" + mCommentName + "的评论吗，将会清空您输入的内容");
                    // The message's first eight characters come before "@", so the span [8, 9 +
                    // name length) colours "@" plus the name; for the name "abc" it covers indices
                    // 8 to 11.
                    spanMsg.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gjj_text_blue_3)), 8, 9 + mCommentName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    new AlertDialog.Builder(this)
                            .setMessage(spanMsg)
                            .setPositiveButton("确定要取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    updateCommentInputInfo("","", -1);
                                    mCommentText.setFocusable(true);
                                    mCommentText.requestFocus();
                                    Utility.showInputMethod(ForumDetailActivity.this, mCommentText);
                                }
                            })
                            .setNegativeButton("还是算了", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setCancelable(true)
                            .show();
                } else {
                    updateCommentInputInfo("","", -1);
                    mCommentText.setFocusable(true);
                    mCommentText.requestFocus();
                    Utility.showInputMethod(ForumDetailActivity.this, mCommentText);
                }
                break;
        }
    }

    @Override
    public void onClick(final ForumCommentListData item, final int pos) {
        // && binds before ||, so the target switches at once when the tapped comment is by the
        // current target's author or the input is empty; otherwise a confirmation dialog protects
        // the typed text.
        if (!TextUtils.isEmpty(mCommentName) && mCommentName.equals(item.getCommentAuthorName()) || TextUtils.isEmpty(mCommentText.getText().toString().trim())) {
            updateCommentInputInfo(item.getCommentId(), item.getCommentAuthorName(), pos);
            mCommentText.setFocusable(true);
            mCommentText.requestFocus();
            Utility.showInputMethod(ForumDetailActivity.this, mCommentText);
        } else {
            SpannableString spanMsg;
            // An empty mCommentName here means the current target is the article, so the dialog
            // names the original poster instead of a user.
            if (TextUtils.isEmpty(mCommentName)) {
                spanMsg = new SpannableString("确定要取消对楼主的评论吗，将会清空您输入的内容");
            } else {
                spanMsg = new SpannableString("确定要取消对用户@" + mCommentName + "的评论吗，将会清空您输入的内容");
                spanMsg.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gjj_text_blue_3)), 8, 9 + mCommentName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            new AlertDialog.Builder(this)
                    .setMessage(spanMsg)
                    .setPositiveButton("确定要取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Switching to a different author name clears the typed text inside
                            // updateCommentInputInfo, which is why the dialog is needed.
                            updateCommentInputInfo(item.getCommentId(), item.getCommentAuthorName(), pos);
                            mCommentText.setFocusable(true);
                            mCommentText.requestFocus();
                            Utility.showInputMethod(ForumDetailActivity.this, mCommentText);
                        }
                    })
                    .setNegativeButton("还是算了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only removes the listener if attachKeyboardListeners actually added it.
        if (keyboardListenersAttached) {
            mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * A negative position (the article target) does nothing; pos + 1 skips the header view.
     * smoothScrollToPosition exists from API level 8, with setSelection jumping directly on older
     * systems.
     */
    private void setListViewPos(int pos) {
        if (pos >= 0) {
            if (Build.VERSION.SDK_INT >= 8) {
                mList.smoothScrollToPosition(pos + 1);
            } else {
                mList.setSelection(pos + 1);
            }
        }

    }

    /**
     * Clears the input only when the author name changes, so picking another comment by the same
     * author keeps the draft.
     */
    private void updateCommentInputInfo(String commentId, String commentName, int commentPos) {
        if (!commentName.equals(mCommentName)) {
            mCommentText.setText("");
        }
        mCommentId = commentId;
        mCommentName = commentName;
        mCommentPos = commentPos;
        // With the keyboard already up, the layout listener will not scroll again, so the scroll
        // happens here; otherwise the flag is reset so the listener scrolls once the keyboard
        // appears.
        if (mIsKeyboardShowing) {
            mIsKeyboardScrolled = true;
            setListViewPos(commentPos);
        } else {
            mIsKeyboardScrolled = false;
        }

        if (!TextUtils.isEmpty(mCommentName)) {
            mCommentText.setHint("回复 @" + mCommentName);
        } else {
            mCommentText.setHint(getResources().getString(R.string.gjj_forum_detail_comment_hint));
        }
    }

    /**
     * Checks run in order: network, empty text, at least 10 characters, at most 300, no post in
     * flight, then the repeat check; each failing check after the network one shows a toast and
     * returns without sending.
     */
    private void sendForumDetailComment() {
        if (!isNetConneted()) {
            return;
        }

        String content = mCommentText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(getResources().getString(R.string.gjj_forum_detail_comment_empty_tip));
            mCommentText.setFocusable(true);
            mCommentText.requestFocus();
            Utility.showInputMethod(ForumDetailActivity.this, mCommentText);
            return;
        }

        // Lengths are measured on the trimmed text before blank lines are collapsed, so the limits
        // apply to what was typed.
        int length = content.length();
        if (length < 10) {
            showToast(getResources().getString(R.string.gjj_forum_detail_comment_min_tip));
            mCommentText.setFocusable(true);
            mCommentText.requestFocus();
            Utility.showInputMethod(ForumDetailActivity.this, mCommentText);
            return;
        }

        if (length > 300) {
            showToast(getResources().getString(R.string.gjj_forum_detail_comment_max_tip));
            mCommentText.setFocusable(true);
            mCommentText.requestFocus();
            Utility.showInputMethod(ForumDetailActivity.this, mCommentText);
            return;
        }

        if (mCommentIsRequesting) {
            showToast("正在发送评论，请稍后再试");
            return;
        }

        String lastCommentIds = Utility.getSpData(this, LOCAL_LAST_COMMENT_TARGET);
        String lastCommentStr = Utility.getSpData(this, LOCAL_LAST_COMMENT_CONTENT);
        // A repeat is refused only when the text and the "articleId-commentId" target both match
        // the stored values and less than 10 seconds have passed; Math.abs also covers a clock set
        // back. A stored time of 0, including a value that cannot be parsed, skips the check.
        if (content.equals(lastCommentStr) && (mArticleId + "-" + mCommentId).equals(lastCommentIds)) {
            long beforeSendTime = NumberUtil.getLong(Utility.getSpData(this, LOCAL_LAST_COMMENT_SEND_TIME), 0);
            long currentTime = new Date().getTime();

            if (beforeSendTime != 0 && currentTime != 0 && Math.abs(currentTime - beforeSendTime) < COMMENT_REPEAT_TIME_SPAN * 1000) {
                        showToast("操作过快，请稍等一下再试");
                        return;
            }
        }
        // The attempt is recorded before the request, so even a failed post starts the 10-second
        // window for the same text and target.
        Utility.setSpData(this, LOCAL_LAST_COMMENT_TARGET, mArticleId + "-" + mCommentId);
        Utility.setSpData(this, LOCAL_LAST_COMMENT_CONTENT, content);
        Utility.setSpData(this, LOCAL_LAST_COMMENT_SEND_TIME, String.valueOf(new Date().getTime()));

        mCommentIsRequesting = true;

        // Any run of three or more CR/LF characters becomes one blank line, e.g. "a\n\n\n\nb"
        // becomes "a\n\nb".
        content = content.replaceAll("[\r\n]{3,}", "\n\n");

        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("articleId", mArticleId);
        // originalCommentId is sent only for replies; without it the post is a comment on the
        // article.
        if (!TextUtils.isEmpty(mCommentId)) {
            formEncodingBuilder.add("originalCommentId", mCommentId);
        }
        formEncodingBuilder.add("commentContent", content);

        showDialog();
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_FORUM_DETAIL_COMMENT(), formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                mCommentIsRequesting = false;
                dismissDialog();
                if (result.getCode() == 1) {
                    showToast(result.getDesc());
                    mCommentText.setText("");
                    updateCommentInputInfo("","", -1);
                    mRefreshLayout.autoRefresh();
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }


    /**
     * Every path ends by telling mRefreshLayout that the refresh or load-more finished, so its
     * loading indicator stops even without a network.
     */
    private void loadForumDetailData(final boolean isLoadMore) {
        if (!isNetConneted()) {
            if (!isLoadMore) {
                mRefreshLayout.refreshComplete(mRecordCount);
            } else {
                mRefreshLayout.loadMoreFinish(mRecordCount);
            }
            return;
        }
        // A refresh asks for page 1 and resets the paging state; load-more asks for the page after
        // the last one loaded, 15 comments per page.
        int pn = 1;
        if (isLoadMore) {
            pn = mRecordCount.getPn() + 1;
        } else {
            mRecordCount = new RecordCount();
        }

        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("articleId", mArticleId);
        formEncodingBuilder.add("pn", String.valueOf(pn));
        formEncodingBuilder.add("ps", String.valueOf(15));

        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_FORUM_DETAIL_DATAS(), formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (result.getCode() == 1) {
                    ForumArticleData articleData = new ForumArticleData();
                    List<ForumCommentListData> listForumData = new ArrayList<>();
                    try {
                        // The response holds "results" with "article", "comments" and "page"; an
                        // empty or missing results object is treated as a load error.
                        JSONObject resultObj = result.getResult().optJSONObject("results");
                        if (resultObj != null && resultObj.length() > 0) {
                            JSONObject articleObj = resultObj.optJSONObject("article");
                            JSONArray dataArr = resultObj.optJSONArray("comments");
                            JSONObject pageObj = resultObj.optJSONObject("page");

                            if (articleObj != null) {
                                articleData = JsonUtil.decode(articleObj.toString(), ForumArticleData.class);
                            }
                            if (dataArr != null) {
                                listForumData = JsonUtil.decodeToList(dataArr.toString(), ForumCommentListData.class);
                            }
                            // The page fields arrive as strings and are parsed with
                            // Integer.valueOf; a missing page object or a non-numeric value
                            // throws, and the catch below reports it as a failed load.
                            String tr = pageObj.optString("tr");
                            String tp = pageObj.optString("tp");
                            String pn = pageObj.optString("pn");
                            RecordCount rc = new RecordCount();
                            rc.setPn(Integer.valueOf(pn));
                            rc.setTp(Integer.valueOf(tp));
                            rc.setTr(Integer.valueOf(tr));

                            // The header and its comment-count section are built from a refresh
                            // only, so the empty-comments notice depends on the first page.
                            if (!isLoadMore) {
                                updateHeadView(articleData, listForumData != null ? listForumData.size() : 0);
                            }

                            // mRecordCount is replaced only after parsing succeeds, so a failed
                            // load-more leaves the page number unchanged and the next attempt asks
                            // for the same page.
                            mRecordCount = rc;
                            mRefreshLayout.refreshComplete(rc);
                            mAdapter.updateData(listForumData, isLoadMore);
                        } else {
                            onLoadError(isLoadMore);
                        }
                    } catch (Exception e) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                        onLoadError(isLoadMore);
                    }
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                    onLoadError(isLoadMore);
                }
            }
        });
    }

    /**
     * Load-more failures go to loadMoreError, while refresh failures end the refresh with no
     * paging data.
     */
    private void onLoadError(boolean isLoadMore) {
        if (isLoadMore) {
            mRefreshLayout.loadMoreError(-1, null);
        } else {
            mRefreshLayout.refreshComplete(null);
        }
    }

    private void updateHeadView(ForumArticleData data, int commentSize) {
        mList.setVisibility(View.VISIBLE);
        mCommitLayout.setVisibility(View.VISIBLE);
        SimpleDraweeView photoView = (SimpleDraweeView)mHeadLayout.findViewById(R.id.forum_detail_head_photo);
        TextView authorName = (TextView)mHeadLayout.findViewById(R.id.forum_detail_name);
        TextView articleTime = (TextView)mHeadLayout.findViewById(R.id.forum_detail_time);
        EmojiconTextView articleContent = (EmojiconTextView)mHeadLayout.findViewById(R.id.forum_detail_content);
        LinearLayout tagLayout = (LinearLayout)mHeadLayout.findViewById(R.id.forum_detail_label_layout);
        LinearLayout commentHead = (LinearLayout)mHeadLayout.findViewById(R.id.forum_detail_commit_data_head);
        LinearLayout commentNoDataHead = (LinearLayout)mHeadLayout.findViewById(R.id.forum_detail_commit_nodata_head);

        // When the logged-in user's stored nickname equals the article's author, the placeholder
        // is a drawable looked up by the name kept in preferences; anyone else gets the default
        // forum avatar.
        String uNickname = Utility.getSpData(this, "LOCAL_USER_NICKNAME");
        if (Utility.isLogined(this) && !TextUtils.isEmpty(data.getAuthorName()) && data.getAuthorName().equals(uNickname)) {
            String defaultImgName = Utility.getSpData(this, "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
            int imgId = getResources().getIdentifier(defaultImgName, "drawable", getPackageName());
            photoView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(this, imgId));
        } else {
            photoView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(this, R.drawable.forum_default_avatar));
        }


        // Passing null clears any image left from an earlier load, leaving only the placeholder.
        if (!TextUtils.isEmpty(data.getAuthorAvatar())) {
            photoView.setImageURI(Uri.parse(data.getAuthorAvatar()));
        } else {
            photoView.setImageURI(null);
        }
        authorName.setText(data.getAuthorName());
        articleTime.setText(data.getCreateTime());
        articleContent.setText(data.getContent());

        // Tag views are rebuilt from scratch on each refresh; the comma-separated tags become one
        // view each, and with no tags the row is hidden.
        tagLayout.removeAllViews();
        if (!TextUtils.isEmpty(data.getTags())) {
            tagLayout.setVisibility(View.VISIBLE);
            String[] tagsStrArr = data.getTags().split(",");
            for (int i = 0; i < tagsStrArr.length; i++) {
                tagLayout.addView(constructTagView(tagsStrArr[i], i));
            }
        } else {
            tagLayout.setVisibility(View.GONE);
        }

        // Shows either the comments heading or the no-comments notice, depending on how many
        // comments came with the first page.
        if (commentSize > 0) {
            commentHead.setVisibility(View.VISIBLE);
            commentNoDataHead.setVisibility(View.GONE);
        } else {
            commentHead.setVisibility(View.GONE);
            commentNoDataHead.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first tag has no left margin and the rest use the default margin, so tags line up with
     * the row's edge and are spaced evenly.
     */
    private TextView constructTagView(String tag, int index) {
        TextView textView = new TextView(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utility.dip2px(this, 16.5f));
        if(index == 0) {
            layoutParams.setMargins(0, 0, 0, 0);
        }else {
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.gjj_default_margin), 0, 0, 0);
        }
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.gjj_rectangle_blue_bg);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(Utility.dip2px(this, 6.0f), 0, Utility.dip2px(this, 6.0f), 0);
        textView.setText(tag);
        textView.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_blue_3));
        // The dimension is already in pixels, so the size is set in pixel units rather than sp to
        // avoid scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.gjj_forum_item_small_size));

        return textView;
    }

    /**
     * The button shows its enabled look at 10 trimmed characters, matching the minimum in
     * sendForumDetailComment; the click handler stays attached either way.
     */
    private void refreshSubmit(int commentLength) {
        if (commentLength < 10) {
            mCommentBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gjj_forum_send_btn_disabled));
        } else {
            mCommentBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gjj_forum_send_btn));
        }
    }
}
