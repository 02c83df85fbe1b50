/*
 * Runs a one-to-one chat screen whose message list is seeded from records stored for the current
 * user and grows as messages arrive or are sent. Incoming messages and "not connected" notices
 * reach it as permission-guarded broadcasts handled by mListener, while outgoing text is
 * JSON-encoded and broadcast to the app's own package, then shown and stored locally. An emoji
 * popup sits over the soft keyboard, and a layout listener shows or hides the emoji and image
 * icons depending on whether the keyboard takes screen height. The receiver registered in onCreate
 * is released in onDestroy, so those two calls must stay paired.
 */
package com.lormevio.funds;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormevio.busevents.MessageDeliver;
import com.lormevio.common.BusProvider;
import com.lormevio.emoji.Emojicon;
import com.lormevio.emoji.EmojiconEditText;
import com.lormevio.emoji.EmojiconGridView;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.emoji.EmojiconsPopup;
import com.lormevio.push.data.MessageData;
import com.lormevio.push.db.MessageControl;
import com.lormevio.push.service.CyPushService;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MessageTalkActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MessageTalkActivity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;
    /**
     * Upper bound on the trimmed message length: a 500-character message is accepted, 501 is
     * rejected.
     */
    private static final int MAX_INPUT_WORDS = 500;
    private TalkAdapter mAdapter;

    private EmojiconEditText mInput;
    private TextView mSend;
    private ImageView mMsgImg,mMsgEmoji;

    private RecyclerView mRecylerView;
    private String mUserGjjPick,mUserCityPick;
    private MessageControl mMessageControl;
    /**
     * Shared by every time row the adapter binds, so all of them use one formatter instance.
     */
    private DateFormat mDateFormat = new DateFormat();
    private ViewGroup mRootLayout;
    private EmojiconsPopup mEmojiPop;
    /**
     * Handles both push actions registered in onCreate; a received message is appended to the
     * visible list only and is not inserted into storage here.
     */
    private BroadcastReceiver mListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lormevio.push.ACTION_MSG_RECEVIED")) {
                if(DEBUG) Log.i(TAG,"on receive url.");
                try {
                    // A missing or wrongly typed extra throws inside the try, so the catch logs it
                    // and the broadcast is dropped instead of crashing the screen.
                    MessageData data = (MessageData) intent.getSerializableExtra("PARAMS_SENDSTR");
                    mAdapter.appendData(data);
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                }
            }else if("com.lormevio.push.ACTION_MSG_UNCONNECTED".equals(intent.getAction())){
                if(DEBUG)Log.d(TAG,"not connected.");
                showToast(getString(R.string.gjj_msg_notconneted));
            }
        }
    };

    @Override
    protected void getIntentData(Intent data) {
        // Both extras are written by startFeedbackPage under the same keys, so renaming one side
        // breaks the other.
        mUserGjjPick = data.getStringExtra("GJJ_LOC_NAME");
        mUserCityPick = data.getStringExtra("CITY_CODE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_talk);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.gjj_messagetalk));
        setSupportActionBar(toolbar);

        mInput = (EmojiconEditText) findViewById(R.id.input);
        mSend = (TextView) findViewById(R.id.send);
        mSend.setOnClickListener(this);
        mRecylerView = (RecyclerView) findViewById(R.id.recylerview);
        mMsgImg = (ImageView) findViewById(R.id.msg_img);
        mMsgEmoji = (ImageView) findViewById(R.id.msg_emoji);
        mMsgEmoji.setOnClickListener(this);
        LinearLayoutManager linearLayoutManger = new LinearLayoutManager(MessageTalkActivity.this);
        // Stacking from the end keeps the newest messages at the bottom, next to the input bar.
        linearLayoutManger.setStackFromEnd(true);
        mRecylerView.setLayoutManager(linearLayoutManger);
        Utility.doMsgInitial(MessageTalkActivity.this,"");
        mMessageControl = MessageControl.getInstance(MessageTalkActivity.this);

        // The phone number is looked up under a primary key first and falls back to a second key
        // with an empty default; the same lookup is repeated in doSendMsg.
        String user = Utility.getSpData(MessageTalkActivity.this, "LOCAL_USER_MOBILENO_KEY");
        if(TextUtils.isEmpty(user)){
            user = Utility.getSpData(MessageTalkActivity.this,"LOCAL_USER_INFO_MOBILENO_KEY","");
        }

        // An empty user still builds an adapter, and whatever getMsgData returns for it is copied
        // by the TalkAdapter constructor.
        mAdapter = new TalkAdapter(mMessageControl.getMsgData(user));
        mRecylerView.setAdapter(mAdapter);

        IntentFilter intentFilter = new IntentFilter("com.lormevio.push.ACTION_MSG_RECEVIED");
        intentFilter.addAction("com.lormevio.push.ACTION_MSG_UNCONNECTED");
        // Passing the permission means only senders holding CyPushService.PERMISSION_MSG can
        // deliver these two actions to mListener.
        registerReceiver(mListener, intentFilter, CyPushService.PERMISSION_MSG, null);
        // The "on talk page" broadcast is sent only when a user is known; with no user the page
        // still opens but nothing is announced.
        if (!TextUtils.isEmpty(user)) {
            Intent intent = new Intent("com.lormevio.push.ACTION_MSG_ONTALKPAGE");
            intent.setPackage(this.getPackageName());
            sendBroadcast(intent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the chat clears every notification this app has posted, not only message ones.
        notificationManager.cancelAll();
        BusProvider.getEventBus().post(new MessageDeliver(2));
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The touch listener reads mEmojiPop, which is assigned further down in onCreate; this
        // works because touches arrive only after onCreate returns.
        mInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    Log.d(TAG,"down");
                }
                if(mEmojiPop.isShowing()){
                    mEmojiPop.dismiss();
                }
                // Returning false lets the EditText still handle the touch, so the cursor moves
                // and the keyboard opens as normal.
                return false;
            }
        });

        // The send button stays visible while the image icon starts hidden; the keyboard layout
        // listener toggles the icons afterwards.
        mMsgImg.setVisibility(View.GONE);
        mSend.setVisibility(View.VISIBLE);
        mRootLayout = (ViewGroup)findViewById(R.id.rootview);
        mEmojiPop = new EmojiconsPopup(mRootLayout,this);
        //Will automatically set size according to the soft keyboard size
        mEmojiPop.setSizeForSoftKeyboard();
        mEmojiPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        //If the text keyboard closes, also dismiss the emoji popup
        mEmojiPop.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                if(mEmojiPop.isShowing())
                    mEmojiPop.dismiss();
            }
        });

        //On emoji clicked, add it to edittext
        mEmojiPop.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                // The emoji replaces the current selection in place; with no selection (start
                // below zero) it is appended instead.
                if (mInput == null || emojicon == null)
                    return;

                int start = mInput.getSelectionStart();
                int end = mInput.getSelectionEnd();
                if (start < 0)
                    mInput.append(emojicon.getEmoji());
                else
                    mInput.getText().replace(Math.min(start, end),
                            Math.max(start, end),
                            emojicon.getEmoji(),
                            0,
                            emojicon.getEmoji().length());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 200 ms delay gives the window time to finish laying out before the input takes
        // focus.
        mInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInput.requestFocus();
            }
        }, 200);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(mListener);
        // The global layout listener is removed only if attachKeyboardListeners added it, which
        // avoids removing one that was never registered.
        if(keyboardListenersAttached) {
            mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        if(DEBUG)Log.d(TAG, "onDestroy");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.send:{
                doSendMsg();
            }break;
            case R.id.msg_emoji:{
                showEmojiKeyBoard();
            }break;
        }
    }

    private void doSendMsg(){
        // Sending stops without a message when the base class reports no network.
        if(!isNetConneted())return;

        String user = Utility.getSpData(MessageTalkActivity.this,"LOCAL_USER_MOBILENO_KEY");
        if(TextUtils.isEmpty(user)){
            user = Utility.getSpData(MessageTalkActivity.this,"LOCAL_USER_INFO_MOBILENO_KEY","");
        }
        // Trimming happens before both checks, so input made only of spaces counts as empty and
        // the length limit applies to the trimmed text.
        String text = mInput.getText().toString().trim();
        if(TextUtils.isEmpty(text)){
            showToast(getString(R.string.gjj_msg_null));
            return;
        }else if(text.length() > MAX_INPUT_WORDS){
            showToast("最多输入500个字!");
            return;
        }

        // The record is tagged with the user view type, so the adapter draws it as the user's own
        // bubble with the avatar.
        MessageData data = new MessageData();
        String nickname = Utility.getSpData(this, "LOCAL_USER_NICKNAME", "");
        if (TextUtils.isEmpty(nickname)) {
            // When no nickname is saved, the phone number is used as the display name.
            nickname = user;
        }
        data.setNickname(nickname);
        data.setContent(text);
        data.setType(8);
        data.setSource(1);
        data.setViewType(TalkAdapter.VIEW_TYPE_USER);
        data.setAppUserId(user);
        // The JSON string goes to the push side through the send broadcast, while the same object
        // is appended locally and written to storage, so the sent message shows without waiting
        // for an echo.
        String sendData = JsonUtil.encode(data);

        Intent intent = new Intent("com.lormevio.push.ACTION_MSG_SEND");
        intent.putExtra("PARAMS_SENDSTR",sendData);
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
        mAdapter.appendData(data);
        mMessageControl.insertRecord(data);
        // Clearing the input last keeps the text available until encoding, display and storage
        // have finished.
        mInput.setText("");
    }

    // start the activity...
    public static void startFeedbackPage(Context context,String cityCode,String pickedGjj) {

        Intent intent = new Intent(context, MessageTalkActivity.class);
        intent.putExtra("CITY_CODE", cityCode);
        intent.putExtra("GJJ_LOC_NAME", pickedGjj);
        context.startActivity(intent);
    }

    /**
     * Shows one row per MessageData and picks each row's layout from that record's own view type,
     * so stored records must carry one of the three constants below.
     */
    private class TalkAdapter extends RecyclerView.Adapter{

        private static final int VIEW_TYPE_TIME = 0;
        private static final int VIEW_TYPE_SERVER = 1;
        private static final int VIEW_TYPE_USER = 2;

        private List<MessageData> mData = new ArrayList<>();

        /**
         * The given list is copied into the adapter's own list; a null list leaves the adapter
         * empty.
         */
        public TalkAdapter(List<MessageData> data){

            if(data != null){
                mData.addAll(data);
            }
        }

        /**
         * After adding, the list scrolls to the last index, e.g. with three items it scrolls to
         * position 2.
         */
        public void appendData(MessageData data){
            mData.add(data);
            notifyDataSetChanged();
            mRecylerView.smoothScrollToPosition(getItemCount() - 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                // Time, server and user types map to their own holder and layout.
                case VIEW_TYPE_TIME:{
                    TimeHolder timeHolder = new TimeHolder(getLayoutInflater().inflate(R.layout.msg_view_time,null));
                    holder = timeHolder;
                }break;
                case VIEW_TYPE_SERVER:{
                    ServerHolder serverHolder = new ServerHolder(getLayoutInflater().inflate(R.layout.msg_type_server,null));
                    holder = serverHolder;
                  }break;
                case VIEW_TYPE_USER:{
                    UserHolder userHolder = new UserHolder(getLayoutInflater().inflate(R.layout.msg_view_user,null));
                    holder = userHolder;
                }break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof TimeHolder){
                TimeHolder timeHolder = (TimeHolder) holder;
                // The stored time is multiplied by 1000 because it is kept in seconds while the
                // formatter takes milliseconds, e.g. 1,500,000,000 becomes 1,500,000,000,000.
                timeHolder.mTime.setText(mDateFormat.format(getString(R.string.time_msg_format),mData.get(position).getTimemillis() * 1000L).toString());
            }else if(holder instanceof  ServerHolder){
                ServerHolder serverHolder = (ServerHolder) holder;
                serverHolder.mServerText.setText(mData.get(position).getContent());
                if(DEBUG)Log.i(TAG,"text:" + mData.get(position).getContent());
            }else if(holder instanceof UserHolder){
                UserHolder userHolder = (UserHolder) holder;
                userHolder.mUserText.setText(mData.get(position).getContent());
                // The avatar setting is read again on every bind, so a photo change shows on the
                // next bind without rebuilding the adapter.
                String iconUrl = Utility.getSpData(MessageTalkActivity.this,"LOCAL_USER_INFO_PHOTO_KEY","");
                if(!TextUtils.isEmpty(iconUrl)) {
                    userHolder.mUserImg.setImageURI(Uri.parse(Utility.fillUrl(iconUrl)));
                }else{
                    String defaultImg = Utility.getSpData(MessageTalkActivity.this,"LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
                    int resId = getResources().getIdentifier(defaultImg,"drawable",getPackageName());
                    userHolder.mUserImg.setImageURI(Uri.parse("res://" + getPackageName() + "/" + resId));
                }
            }else{
                Log.e(TAG,"error holder type.");
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The row type is whatever the record holds, so sent messages (set in doSendMsg) and
            // stored ones decide their own layout.
            return mData.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        private class TimeHolder extends RecyclerView.ViewHolder{

            TextView mTime;
            public TimeHolder(View itemView) {
                super(itemView);
                mTime = (TextView) itemView.findViewById(R.id.msg_time);
            }
        }

        private class ServerHolder extends RecyclerView.ViewHolder{
            private EmojiconTextView mServerText;
            public ServerHolder(View itemView) {
                super(itemView);
                mServerText = (EmojiconTextView) itemView.findViewById(R.id.msg_server);
            }
        }

        private class UserHolder extends RecyclerView.ViewHolder{
            private EmojiconTextView mUserText;

            private SimpleDraweeView mUserImg;
            public UserHolder(View itemView) {
                super(itemView);
                mUserText = (EmojiconTextView) itemView.findViewById(R.id.msg_user);
                mUserImg = (SimpleDraweeView) itemView.findViewById(R.id.msg_user_img);
            }
        }
    }


    /**
     * Toggles the emoji popup: dismissing it reveals the text keyboard underneath, and showing it
     * works differently depending on whether that keyboard is already open.
     */
    private void showEmojiKeyBoard(){
        if (!mEmojiPop.isShowing()) {

            //If keyboard is visiable, simply show the emoji popup
            if(mEmojiPop.isKeyBoardOpen()){
                mEmojiPop.showAtBottom();
            }

            //else, open the text keyboard first and immediately after that show the emoji popup
            else{
                mInput.setFocusableInTouchMode(true);
                mInput.requestFocus();
                // The popup is marked pending before the keyboard is requested, so it appears once
                // the popup detects the keyboard opening.
                mEmojiPop.showAtBottomPending();
                final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        //If popup is showing, simply dismiss it to show the undelying text keyboard
        else{
            mEmojiPop.dismiss();
        }
    }

    private boolean keyboardListenersAttached = false;
    /**
     * Detects the soft keyboard by height alone: whatever part of the root view is not covered by
     * the status bar, the navigation bar or the visible window frame is taken as keyboard height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int heightDiff = 0;
            int navigationHeight = 0;
            int statusHeight = 0;
            // A bar height stays zero when the platform does not define that dimension.
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationHeight = getResources().getDimensionPixelSize(resourceId);
            }

            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = getResources().getDimensionPixelSize(resourceId);
            }
            Rect r = new Rect();
            View view = getWindow().getDecorView();
            view.getWindowVisibleDisplayFrame(r);
            // height taken by the soft keyboard, if any
            heightDiff = mRootLayout.getRootView().getHeight() - (statusHeight + navigationHeight + r.height());
            if(heightDiff <= 0) {
                Log.d(TAG, "onHideKeyboard");
                mMsgEmoji.setVisibility(View.GONE);
                mMsgImg.setVisibility(View.GONE);
            }else{
                Log.d(TAG,"onShowKeyboard");
                mMsgEmoji.setVisibility(View.VISIBLE);
                mMsgImg.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Registers the layout listener at most once; the flag it sets tells onDestroy whether to
     * remove it.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }
}
