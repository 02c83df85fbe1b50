/*
 * Lets the user write a forum post of 15 to 300 characters, pick up to three tags and submit it.
 * onCreate wires the text box, a tag panel that starts with a special create-tag chip, and the
 * emoji popup, then asks the server for default tags, which are inserted into the panel. Checked
 * tags live in mCheckedTags, keyed by their text, and dealWhenTagChanged keeps that map in step
 * with the chips. New tags come from one reusable SimpleDialog and are counted in mNewTagCount.
 * Posting runs validate and then sendPostRequest, which on success opens the new article's detail
 * screen, finishes, and 1.5 s later posts a HomeForumRefreshEvent on the bus.
 */
package com.lormevio.funds;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.busevents.HomeForumRefreshEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.common.MaxLengthFilter;
import com.lormevio.common.TextWatcherAdapter;
import com.lormevio.data.RequestMsg;
import com.lormevio.emoji.Emojicon;
import com.lormevio.emoji.EmojiconGridView;
import com.lormevio.emoji.EmojiconsPopup;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.customview.HorizontalTagView;
import com.lormevio.ui.customview.TagTextView;
import com.lormevio.ui.dialog.SimpleDialog;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tencent.open.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumEditPostActivity extends BaseActivity {

    private EditText mPostInputEt;
    private ImageView mCloseIv, mSmileEmojiIv, mPostIv;
    private HorizontalTagView mTagPanel;
    private SimpleDialog mTagEditDialog;
    private EmojiconsPopup mEmojiPop;
    /**
     * Currently checked tags keyed by their displayed text, so two chips with the same text count
     * once. Both the create-tag chip and dealWhenTagChanged compare its size against
     * MAX_CHECKED_TAG_COUNT.
     */
    private Map<String, TagTextView> mCheckedTags;
    /**
     * Counts tags created through the dialog on this screen. It is only ever incremented, so
     * unchecking a created tag does not free a slot under MAX_NEW_TAG_COUNT.
     */
    private int mNewTagCount;
    /**
     * Bound to the main looper, so the delayed refresh event in sendPostRequest runs on the UI
     * thread even after this activity has finished.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Measured on trimmed text by getPostLength. Below this value the send icon shows as disabled
     * and validate refuses to post.
     */
    private final int POST_LENGTH_MIN = 15;
    /**
     * Caps the raw input through MaxLengthFilter, counting characters before trimming, unlike the
     * minimum.
     */
    private final int POST_LENGTH_MAX = 300;
    private final int MAX_NEW_TAG_COUNT = 3;
    private final int MAX_CHECKED_TAG_COUNT = 3;

    /**
     * Text of the fixed chip whose check listener opens the create-tag dialog instead of touching
     * mCheckedTags. initData adds it first, and server tags and new tags are then added through
     * the addSecondLast methods.
     */
    private final String SPECIAL_TAG = "+新建";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_edit_post);
        initView();
        initData();
        initEmoji();
        setViewClickListeners(new View[]{mCloseIv,mSmileEmojiIv,mPostIv});
        // The tag request is asynchronous; when its result arrives, the panel already holds the
        // create-tag chip from initData.
        getTagsRequest();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_close:
                // Uses the trimmed length, so a box holding only spaces or newlines closes without
                // the discard prompt.
                if(getPostLength() > 0){
                    showBackHintDialog();
                }else {
                    finish();
                }
                break;
            case R.id.iv_smile_emoji:
                showEmojiKeyBoard();
                break;
            case R.id.iv_post:
                // validate shows its own toast when it fails, so nothing else is needed on that
                // branch.
                if(validate()){
                    sendPostRequest();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the close icon: non-blank text asks for confirmation before leaving.
        if(getPostLength() > 0){
            showBackHintDialog();
        }else {
            super.onBackPressed();
        }
    }

    private void initView() {
        MaxLengthFilter filter = new MaxLengthFilter(POST_LENGTH_MAX);
        // Fires when an edit would push the text past POST_LENGTH_MAX; the toast is formatted with
        // that limit.
        filter.setOnMaxLengthListener(new MaxLengthFilter.OnMaxLengthListener() {
            @Override
            public void onMaxLength(CharSequence source, int maxLength) {
                showToast(getString(R.string.max_post_content_toast,maxLength));
            }
        });
        mPostInputEt = (EditText) findViewById(R.id.et_post_input);
        mPostInputEt.setFilters(new InputFilter[]{filter});
        // Swaps the send icon between enabled and disabled artwork on every edit. It reads
        // mPostIv, which is assigned further down in this method, so it depends on no text change
        // happening before initView returns.
        mPostInputEt.addTextChangedListener(new TextWatcherAdapter(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPostIv.setImageResource(getPostLength() >= POST_LENGTH_MIN ? R.drawable.gjj_forum_send_btn : R.drawable.gjj_forum_send_btn_disabled);
            }
        });
        TextView mTagHintTv = (TextView)findViewById(R.id.tv_tag_hint);
        mTagHintTv.setText(Html.fromHtml(getString(R.string.mul_tag_hint)));
        mCloseIv = (ImageView)findViewById(R.id.iv_close);
        mSmileEmojiIv = (ImageView)findViewById(R.id.iv_smile_emoji);
        mPostIv = (ImageView)findViewById(R.id.iv_post);
        mTagPanel = (HorizontalTagView)findViewById(R.id.view_tag_panel);
    }

    private void initData(){
        // Sized for the checked limit. dealWhenTagChanged can briefly hold one more entry before
        // it undoes the check.
        mCheckedTags = new HashMap<>(MAX_CHECKED_TAG_COUNT);
        TagTextView newTag = new TagTextView(this);
        newTag.setChangedBackground(false);
        newTag.setText(SPECIAL_TAG);
        newTag.setOnTagCheckedListener(new TagTextView.OnTagCheckedListener() {
            @Override
            public void onTagChecked(TagTextView tagView) {
                // The checked limit is tested first, so with three tags checked the user sees that
                // toast even when new-tag slots remain.
                if(mCheckedTags.size() >= MAX_CHECKED_TAG_COUNT){
                    showToast(getString(R.string.tag_checked_beyond_toast2,MAX_CHECKED_TAG_COUNT));
                }else if(mNewTagCount >= MAX_NEW_TAG_COUNT){
                    showToast(getString(R.string.tag_new_beyond_toast,MAX_NEW_TAG_COUNT));
                }else{
                    showTagEditDialog();
                }
            }
        });
        mTagPanel.addTag(newTag);
    }

    private void getTagsRequest(){
        String url = Config.getInstanceConfig(Global.getContext()).getDefaultTags();
        OkhttpUtils.postRequest(this, url, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                    try {
                        // Code 1 means success. An empty or absent tag list adds nothing and shows
                        // no error.
                        if(result.getCode() == 1){
                            List<TagTextView> tags = buildTagListFromJsonObject(result);
                            if(!ExtendUtil.isListNullOrEmpty(tags)){
                                mTagPanel.addSecondLastTags(tags);
                            }
                        }else{
                            showToast(R.string.gjj_friendly_error_toast);
                        }
                    }catch (Exception ex){
                        showToast(R.string.gjj_friendly_error_toast);
                    }
            }
        });
    }

    private void showTagEditDialog(){
        // One dialog instance is kept and reused. Its listeners are set again on every call.
        if(mTagEditDialog == null){
            mTagEditDialog = new SimpleDialog();
        }
        mTagEditDialog.setOnLeftClickListener(new SimpleDialog.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                mTagEditDialog.dismiss();
            }
        }).setOnRightClickListener(new SimpleDialog.OnRightClickListener() {
            @Override
            public void onRightClick() {
               // Checks run in order: empty input first, then a chip with the same text already in
               // the panel. Only when both pass is a tag created.
               if(StringUtil.isNullOrEmpty(mTagEditDialog.getInputText())){
                   showToast(R.string.tag_input_toast);
               }else if(mTagPanel.isTagExists(mTagEditDialog.getInputText())){
                   showToast(R.string.tag_exists_toast);
               }else{
                   mTagPanel.addSecondLastTag(buildTagTextView());
                   // This runs on the UI thread 100 ms later (views may only be touched there),
                   // giving the new tag time to be laid out before scrolling to the right end.
                   mTagPanel.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           mTagPanel.fullScroll(mTagPanel.FOCUS_RIGHT);
                       }
                   },100);
                   mTagEditDialog.dismiss();
                   // Counted only after a successful add, so rejected input does not use up a
                   // slot.
                   mNewTagCount++;
               }
            }
        });
        // Showing a DialogFragment that is already added throws an exception, so repeated taps
        // while the dialog is open do nothing.
        if(!mTagEditDialog.isVisible() && !mTagEditDialog.isAdded()){
            mTagEditDialog.show(getSupportFragmentManager(),"SimpleDialog");
        }
    }

    /**
     * Creates a chip from the dialog's current input and returns it already checked. The
     * create-tag chip opens the dialog only while fewer than MAX_CHECKED_TAG_COUNT tags are
     * checked.
     */
    private TagTextView buildTagTextView(){
        TagTextView tag = new TagTextView(this);
        tag.setText(mTagEditDialog.getInputText());
        tag.setOnTagCheckedListener(new TagTextView.OnTagCheckedListener() {
            @Override
            public void onTagChecked(TagTextView tag) {
               dealWhenTagChanged(tag);
            }
        });
        tag.setChecked(true);
        return tag;
    }

    private void showBackHintDialog(){
        // Confirming finishes the activity and discards the draft. The negative button has no
        // listener, so it only closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.forum_edit_exit_toast)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel,null)
                .create();
        if(!alertDialog.isShowing()){
            alertDialog.show();
        }
    }

    /**
     * Returns null, not an empty list, when the response has no results object or no non-empty
     * tags array. Blank entries inside the array are skipped, so the list can still come back
     * empty. Example: tags ["a","","b"] yield two chips.
     */
    private List<TagTextView> buildTagListFromJsonObject(RequestMsg result){
        List<TagTextView> tags = null;
        JSONObject results = result.getResult().optJSONObject("results");
        if(results != null){
            JSONArray array = results.optJSONArray("tags");
            if(array != null && array.length() > 0){
                tags = new ArrayList<>();
                for(int i = 0; i < array.length() ; i ++){
                    final String tag = array.optString(i);
                    if(!StringUtil.isNullOrEmpty(tag)){
                        final TagTextView tagTextView = new TagTextView(this);
                        tagTextView.setText(tag);
                        tags.add(tagTextView);
                        // Each server chip reports its check changes to dealWhenTagChanged, just
                        // as a created chip does.
                        tagTextView.setOnTagCheckedListener(new TagTextView.OnTagCheckedListener() {
                            @Override
                            public void onTagChecked(TagTextView tagView) {
                                dealWhenTagChanged(tagTextView);
                            }
                        });
                    }
                }
            }
        }
        return tags;
    }

    /**
     * Adds to mCheckedTags first and tests the size afterwards. Example: with three tags checked,
     * a fourth check makes the map hold 4 entries; since 4 > 3, the toast shows and the chip is
     * set back to unchecked.
     */
    private void dealWhenTagChanged(TagTextView tag){
        if(tag.isChecked()){
            mCheckedTags.put(tag.getText().toString(),tag);
            if(mCheckedTags.size() > MAX_CHECKED_TAG_COUNT){
                showToast(getString(R.string.tag_checked_beyond_toast,MAX_CHECKED_TAG_COUNT));
                tag.setChecked(false);
            }
        }else{
            // Removal is by text, which matches the key used on put.
            mCheckedTags.remove(tag.getText().toString());
        }
    }

    /**
     * Builds the tags field: the user's city first, then each checked tag, comma-separated, with
     * the final comma cut off. Example: city X with tags A and B gives "X,A,B". Tag order follows
     * HashMap iteration, not the order in which tags were checked.
     */
    private String getTagText(){
        StringBuilder sb = new StringBuilder();
        sb.append(Utility.getCity(this)).append(",");
        for(TagTextView textView : mCheckedTags.values()){
            sb.append(textView.getText().toString()).append(",");
        }
        return sb.toString().substring(0,sb.length() - 1);
    }

    private void sendPostRequest(){
        // Closes the emoji popup before the progress dialog appears.
        hideEmojiKeyBoard();
        showDialog();
        final String url = Config.getInstanceConfig(Global.getContext()).addArticle();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("tags",getTagText());
        builder.add("content",getPostMessage());
        OkhttpUtils.postRequest(this, url, builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                    // The progress dialog is dismissed before anything that could throw, so it
                    // does not stay up after a failed response.
                    dismissDialog();
                    try {
                        // Shows the server's description, falling back to the generic error
                        // string, whether or not the post succeeded.
                        showToast(result.getDesc(),R.string.gjj_friendly_error_toast);
                        if(result.getCode() == 1){
                            JSONObject resultsJsonObject = result.getResult().optJSONObject("results");
                            // With code 1 but no results object, the screen stays open and nothing
                            // further happens.
                            if(resultsJsonObject != null){
                             String articleId = resultsJsonObject.optString("articleId");
                                // Posted through the main-looper handler with a 1.5 s delay, so
                                // the event fires after this activity has finished and the detail
                                // screen has been started.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BusProvider.getEventBus().post(new HomeForumRefreshEvent());
                                    }
                                },1500);
                             startActivity(ForumDetailActivity.getIntent(ForumEditPostActivity.this,articleId));
                             finish();
                            }
                        }
                    }catch (Exception ex){
                        showToast(R.string.gjj_friendly_error_toast);
                    }
            }
        });
    }
    private void initEmoji(){
        final View rootLayout = findViewById(R.id.view_root);
        mEmojiPop = new EmojiconsPopup(rootLayout,this);
        mEmojiPop.setSizeForSoftKeyboard();
        mEmojiPop.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                if (mEmojiPop.isShowing())
                    mEmojiPop.dismiss();
            }
        });
        mEmojiPop.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                // A negative start means there is no cursor, so the emoji is appended. Otherwise
                // it replaces the selected range, and min and max cover a selection made right to
                // left. The length filter applies to these edits too, so an emoji that would pass
                // 300 characters triggers the max-length toast.
                int start = mPostInputEt.getSelectionStart();
                int end = mPostInputEt.getSelectionEnd();
                if (start < 0) {
                    mPostInputEt.append(emojicon.getEmoji());
                } else {
                    mPostInputEt.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });
    }

    /**
     * Toggles the popup. If the keyboard is already up, the popup shows at once. Otherwise the
     * keyboard is opened and the box is focused first, and the popup is shown through
     * showAtBottomPending.
     */
    private void showEmojiKeyBoard(){
        if(!mEmojiPop.isShowing()){
            if(mEmojiPop.isKeyBoardOpen()){
                mEmojiPop.showAtBottom();
            }else{
                ExtendUtil.showSoftInput(mPostInputEt);
                mPostInputEt.setFocusableInTouchMode(true);
                mPostInputEt.requestFocus();
                mEmojiPop.showAtBottomPending();
            }
        }else{
            mEmojiPop.dismiss();
        }
    }

    private void hideEmojiKeyBoard(){
        if(mEmojiPop.isShowing()){
            mEmojiPop.dismiss();
        }
    }

    /**
     * Length is checked first, so a short post with no tags reports only the length problem.
     * Example: 14 non-blank characters after trimming fail, and 15 pass.
     */
    private boolean validate(){
        int postLength = getPostLength();
        if(postLength < POST_LENGTH_MIN){
            showToast(getString(R.string.min_post_content_toast,POST_LENGTH_MIN));
            return false;
        }
        if(mCheckedTags.isEmpty()){
            showToast(getString(R.string.tag_non_checked_toast));
            return false;
        }
        return true;
    }

    private int getPostLength(){
        // Trimmed, so leading and trailing whitespace never counts toward the minimum or the
        // discard prompt.
        return mPostInputEt.getText().toString().trim().length();
    }

    private String getPostMessage(){
        // Trims the text, then collapses any run of three or more CR or LF characters into one
        // blank line. Example: four line feeds between two words become two, while a single CRLF,
        // a run of only two, is left alone.
        return mPostInputEt.getText().toString().trim().replaceAll("[\r\n]{3,}","\n\n");
    }
}
