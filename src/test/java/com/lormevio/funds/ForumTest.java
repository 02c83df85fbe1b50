/*
 * Tests the forum screens reached from the app's home, seeding posts and comments through
 * ForumRoutes on the shared TestFund.backend and reading what the app sent from backend.last.
 * Helpers walk from the intro pager to the home screen, then open the forum list, a post, the post
 * editor and the message pages, reading list rows by asking each ListView's adapter for a row view
 * directly, offset by the header count. In the UI a phone appears as its first three digits, four
 * asterisks and its last four. Tests that post or comment sign ME in first; the signed-out test
 * does not.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.emoji.Symbols;
import com.lormevio.stubs.ForumRoutes;
import com.lormevio.ui.customview.TagTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The forum: the list, a post and its comments, writing a post, my posts and my replies. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    /**
     * Phones of the signed-in user and of someone else; the UI shows them masked, so ME appears as
     * "138****0001".
     */
    private static final String ME = "13800000001";
    private static final String OTHER = "13900000002";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Seeds posts and comments into the backend so the app's list requests return them.
     */
    private final ForumRoutes forum = ForumRoutes.of(TestFund.backend);

    @Test
    public void theListShowsPostsNewestFirstAndLoadsMorePagesUntilTheLast() {
        // Sixteen posts, one more than the first page holds, so a second page is needed.
        for (int i = 1; i <= 16; i++) {
            forum.addPost(OTHER, "第" + i + "个帖子，说说公积金提取的事", "西安,提取");
        }
        // The first added post is made sticky; it heads the list even though the newest post is
        // number 16.
        forum.posts.get(0).stick = true;
        FundHomeActivity home = home();
        ListView list = forumList(home);
        // The first page holds 15 rows: the sticky post and then the newest 14.
        Wait.until(() -> rows(list) == 15);
        // endsWith, because the sticky row's content text carries something in front of the post
        // text.
        assertTrue(text(row(list, 0), R.id.forum_item_content).endsWith("第1个帖子，说说公积金提取的事"));
        assertEquals("第16个帖子，说说公积金提取的事", text(row(list, 1), R.id.forum_item_content));
        // Two label views, one per comma-separated tag in "西安,提取".
        assertEquals(2, ((ViewGroup) row(list, 1).findViewById(R.id.forum_item_label_layout)).getChildCount());

        assertEquals("点击加载更多", text(footer(list), R.id.load_more_footer_desc));
        footer(list).performClick();
        Wait.until(() -> rows(list) == 16);
        // Once page 2 comes back with only one post, the footer's first child is hidden, marking
        // the last page.
        assertEquals(View.GONE, ((ViewGroup) footer(list)).getChildAt(0).getVisibility());
        assertEquals("2", TestFund.backend.last.get("/forum/articles.go").get("pn"));
        // the last page: nothing more is asked for
        footer(list).performClick();
        Wait.until(() -> true);
        assertEquals("2", TestFund.backend.last.get("/forum/articles.go").get("pn"));
        assertEquals(16, rows(list));
    }

    @Test
    public void aPostShowsItsCommentsAndTakesACommentAndAReplyWithEmoji() {
        TestFund.backend.signIn(app, ME);
        ForumRoutes.Post post = forum.addPost(OTHER, "公积金贷款利率下调了吗，有人知道吗", "西安,贷款");
        forum.addComment(OTHER, post, null, "我也想知道这个问题的答案");
        // openPost waits for the row itself, so the post can be opened as soon as the list loads.
        ForumDetailActivity detail = openPost(home(), 0);
        ListView comments = detail.findViewById(R.id.list);
        Wait.until(() -> rows(comments) == 1);
        assertEquals(post.content, text(detail, R.id.forum_detail_content));
        // OTHER shown masked: "13900000002" becomes "139****0002".
        assertEquals("139****0002", text(detail, R.id.forum_detail_name));

        String emoji = Symbols.DATA[0].getEmoji();
        send(detail, "楼主可以去柜台问一问" + emoji);
        // Comments list newest first, so the new comment becomes row 0 and the seeded one moves to
        // row 1.
        Wait.until(() -> rows(comments) == 2);
        assertEquals("楼主可以去柜台问一问" + emoji, text(row(comments, 0), R.id.forum_comment_content));
        assertEquals("138****0001", text(row(comments, 0), R.id.forum_comment_name));

        // Tapping a comment row turns the next send into a reply to it, as the input hint shows.
        row(comments, 1).performClick(); // reply to the other user's comment
        assertEquals("回复 @139****0002", ((EditText) detail.findViewById(R.id.forum_detail_commit_edit)).getHint().toString());
        send(detail, "下调了，上个月刚刚公布的");
        Wait.until(() -> rows(comments) == 3);
        // A reply row names the replied-to author and quotes the replied-to comment.
        assertEquals("@139****0002", text(row(comments, 0), R.id.forum_comment_comment_name));
        assertEquals("我也想知道这个问题的答案", text(row(comments, 0), R.id.forum_comment_comment_content));
        // The backend now holds the seeded comment, the new comment and the reply.
        assertEquals(3, post.comments.size());
    }

    /**
     * Signed out, both commenting on a post and starting a new post must show the sign-in toast
     * and the sign-in box instead of acting.
     */
    @Test
    public void aSignedOutUserIsAskedToSignInBeforePostingOrCommenting() {
        forum.addPost(OTHER, "公积金贷款利率下调了吗，有人知道吗", "西安,贷款");
        FundHomeActivity home = home();
        ForumDetailActivity detail = openPost(home, 0);
        // The comment bar shows only after the post has loaded.
        Wait.until(() -> detail.findViewById(R.id.forum_detail_commit_layout).getVisibility() == View.VISIBLE);
        send(detail, "楼主可以去柜台问一问");
        assertEquals(app.getString(R.string.gjj_oprate_afterlogin), ShadowToast.getTextOfLatestToast());
        Wait.until(() -> detail.getSupportFragmentManager().findFragmentByTag("LoginBoxFragment") != null);
        // Null proves no comment request reached the backend.
        assertNull(TestFund.backend.last.get("/forum/comment.go"));

        forumList(home).getRootView().findViewById(R.id.forum_send_btn).performClick();
        assertEquals(app.getString(R.string.gjj_oprate_afterlogin), ShadowToast.getTextOfLatestToast());
        Wait.until(() -> home.getSupportFragmentManager().findFragmentByTag("LoginBoxFragment") != null);
        // Drains every intent the home started and checks none of them opened the post editor; an
        // intent with no component compares as "".
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals(ForumEditPostActivity.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
    }

    @Test
    public void aNewPostWithTagsAndEmojiOpensAndShowsInTheList() throws Exception {
        TestFund.backend.signIn(app, ME);
        // Sets the stored user city; the saved tags must start with it.
        com.lormevio.utils.Utility.setSpData(app, "PARAMS_USER_CITY", "西安");
        FundHomeActivity home = home();
        ForumEditPostActivity edit = writePost(home);
        EditText input = edit.findViewById(R.id.et_post_input);
        input.setText("请问离职以后公积金怎么提取出来呢");
        // Puts the cursor at the end so the emoji is inserted after the text.
        input.setSelection(input.length());
        emojiGrid(edit).performItemClick(null, 0, 0); // the emoji panel's first symbol
        tag(edit, "提取").performClick();
        tag(edit, "+新建").performClick(); // an own tag through the new-tag dialog
        // Runs the queued work so the new-tag dialog fragment is attached before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        com.lormevio.ui.dialog.SimpleDialog dialog = (com.lormevio.ui.dialog.SimpleDialog)
                edit.getSupportFragmentManager().findFragmentByTag("SimpleDialog");
        ((EditText) dialog.getView().findViewById(R.id.et_input)).setText("离职");
        dialog.getView().findViewById(R.id.tv_right).performClick();
        // A tag made in the dialog is added to the panel already checked.
        assertTrue(tag(edit, "离职").isChecked());
        edit.findViewById(R.id.iv_post).performClick();

        // The post reaches the backend asynchronously; its size becoming 1 means the send
        // finished.
        Wait.until(() -> forum.posts.size() == 1);
        ForumRoutes.Post post = forum.posts.get(0);
        assertEquals("请问离职以后公积金怎么提取出来呢" + Symbols.DATA[0].getEmoji(), post.content);
        assertTrue(post.tags.startsWith("西安,"));
        assertTrue(post.tags.contains("提取") && post.tags.contains("离职"));
        Wait.until(edit::isFinishing);
        // After posting, the editor finishes and starts the detail screen for the new post.
        ForumDetailActivity detail = StartTest.followTo(edit, ForumDetailActivity.class);
        Wait.until(() -> post.content.equals(text(detail, R.id.forum_detail_content)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the list is told to refresh
        ListView list = forumList(home);
        Wait.until(() -> rows(list) == 1);
        assertEquals(post.content, text(row(list, 0), R.id.forum_item_content));
    }

    /**
     * Each client-side rule of the editor gives a toast and sends nothing, as the null check on
     * /forum/addArticle.go confirms at the end.
     */
    @Test
    public void aPostNeedsFifteenTo300CharactersAndOneToThreeTags() {
        TestFund.backend.signIn(app, ME);
        ForumEditPostActivity edit = writePost(home());
        EditText input = edit.findViewById(R.id.et_post_input);
        // Fourteen characters once the surrounding spaces are trimmed, one short of the 15
        // required.
        input.setText("   太短了，只有十四个字啊啊啊啊   ");
        tag(edit, "提取").performClick();
        edit.findViewById(R.id.iv_post).performClick();
        assertEquals("内容至少15个字", ShadowToast.getTextOfLatestToast());

        // 301 characters are set, but the field keeps only 300.
        input.setText(new String(new char[301]).replace('\0', '字'));
        assertEquals(300, input.length());
        // Appending to a full field keeps the length at 300 and shows the maximum-length toast.
        input.append("多"); // typing on in a full field
        assertEquals(300, input.length());
        assertEquals("内容最多300个字", ShadowToast.getTextOfLatestToast());

        // Clicking a checked tag unchecks it, leaving no tag selected.
        tag(edit, "提取").performClick(); // unchecked again: no tag
        edit.findViewById(R.id.iv_post).performClick();
        assertEquals("请至少选择一个标签", ShadowToast.getTextOfLatestToast());

        tag(edit, "提取").performClick();
        tag(edit, "贷款").performClick();
        tag(edit, "缴存").performClick();
        // A fourth tag is refused with a toast and stays unchecked.
        tag(edit, "转移").performClick();
        assertEquals("最多选择3个标签", ShadowToast.getTextOfLatestToast());
        assertFalse(tag(edit, "转移").isChecked());
        assertNull(TestFund.backend.last.get("/forum/addArticle.go"));
    }

    @Test
    public void myPostsAndMyRepliesListWhatTheSignedInUserWrote() {
        TestFund.backend.signIn(app, ME);
        ForumRoutes.Post mine = forum.addPost(ME, "我的帖子：公积金可以提取来还房贷吗", "西安,提取");
        ForumRoutes.Post theirs = forum.addPost(OTHER, "别人的帖子：公积金的缴存比例是多少", "西安,缴存");
        forum.addComment(ME, theirs, null, "我的回复：一般是百分之十二");
        forum.addComment(OTHER, mine, null, "别人的评论：可以的，去柜台办理");
        FundHomeActivity home = home();
        // Opens the user tab first, where the my-posts entry lives.
        home.findViewById(R.id.gjj_mine_layout).performClick();
        home.findViewById(R.id.usercenter_mine_post).performClick();
        ForumMinePostActivity minePosts = StartTest.followTo(home, ForumMinePostActivity.class);

        // Page 0 of the pager lists my replies, each shown with the text of the post it answered.
        ListView replies = pageList(minePosts, 0);
        Wait.until(() -> rows(replies) == 1);
        assertEquals("我的回复：一般是百分之十二", text(row(replies, 0), R.id.tv_comment_message));
        assertEquals("原文：" + theirs.content, text(row(replies, 0), R.id.tv_origin_message));

        ((ViewGroup) minePosts.findViewById(R.id.post_tab_switch)).getChildAt(1).performClick();
        ListView posts = pageList(minePosts, 1);
        Wait.until(() -> rows(posts) == 1);
        assertEquals(mine.content, text(row(posts, 0), R.id.tv_comment_message));
        posts.performItemClick(row(posts, 0), 0, 0);
        ForumDetailActivity detail = StartTest.followTo(minePosts, ForumDetailActivity.class);
        Wait.until(() -> mine.content.equals(text(detail, R.id.forum_detail_content)));
    }

    /**
     * The messages page lists what others wrote to ME: a comment on my post and a reply to my
     * comment, newest first.
     */
    @Test
    public void theMessagesPageListsCommentsOnMyPostsAndMyComments() {
        TestFund.backend.signIn(app, ME);
        ForumRoutes.Post mine = forum.addPost(ME, "我的帖子：公积金可以提取来还房贷吗", "西安,提取");
        ForumRoutes.Post theirs = forum.addPost(OTHER, "别人的帖子：公积金的缴存比例是多少", "西安,缴存");
        ForumRoutes.Comment myComment = forum.addComment(ME, theirs, null, "我的回复：一般是百分之十二");
        forum.addComment(OTHER, mine, null, "别人的评论：可以的，去柜台办理");
        forum.addComment(OTHER, theirs, myComment.id, "别人的回复：现在是百分之五到十二");
        FundHomeActivity home = home();
        home.findViewById(R.id.toolbar_message).performClick();
        MyMessageActivity messages = StartTest.followTo(home, MyMessageActivity.class);
        // Page 1 of the messages pager holds these comments.
        ListView list = pageList(messages, 1);
        Wait.until(() -> rows(list) == 2);
        assertEquals("别人的回复：现在是百分之五到十二", text(row(list, 0), R.id.tv_comment_message));
        // A reply row quotes the comment it answered, prefixed with that comment author's masked
        // phone and a newline.
        assertEquals("@138****0001\n" + myComment.content, text(row(list, 0), R.id.tv_origin_message));
        assertEquals("原文：" + mine.content, text(row(list, 1), R.id.tv_origin_message));
    }

    @Test
    public void aCommentOnMyPostShowsOnTheHomeBadgeUntilMyMessagesIsOpened() {
        TestFund.backend.signIn(app, ME);
        ForumRoutes.Post mine = forum.addPost(ME, "我的帖子：公积金可以提取来还房贷吗", "西安,提取");
        forum.addComment(OTHER, mine, null, "别人的评论：可以的，去柜台办理");
        // Started through HomeTest.launch rather than home(), so the badge is read on the home
        // tab.
        FundHomeActivity home = HomeTest.launch();
        ViewGroup box = (ViewGroup) home.findViewById(R.id.toolbar_message).getParent();
        // The badge is taken to be the last child of the message button's parent.
        TextView badge = (TextView) box.getChildAt(box.getChildCount() - 1);
        // Leaving and re-entering the home tab makes the screen check for unread messages again.
        showHomeTabAgain(home);
        Wait.until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        home.findViewById(R.id.toolbar_message).performClick();
        MyMessageActivity messages = StartTest.followTo(home, MyMessageActivity.class);
        ListView list = pageList(messages, 1);
        Wait.until(() -> rows(list) == 1);
        // Opening the messages page marks them read and hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
        // read: a later comment is counted alone
        forum.addComment(OTHER, mine, null, "别人的又一条评论");
        showHomeTabAgain(home);
        Wait.until(() -> badge.getVisibility() == View.VISIBLE);
        // Only the comment added after the read counts, so the badge shows 1, not 2.
        assertEquals("1", badge.getText().toString());
    }

    // --- helpers: the screens as a user reaches them ---

    /** From the launcher to the four-tab home, through the intro, then the forum tab. */
    private static FundHomeActivity home() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pages = intro.findViewById(R.id.intro_pager);
        // Jumps to the last intro page, the one whose start button becomes visible.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        Wait.until(() -> intro.findViewById(R.id.intro_start_btn).getVisibility() == View.VISIBLE);
        intro.findViewById(R.id.intro_start_btn).performClick();
        FundHomeActivity home = StartTest.followTo(intro, FundHomeActivity.class);
        // Clicks the tab button that brings up the forum fragment which forumList looks for.
        home.findViewById(R.id.gjj_payment_layout).performClick();
        return home;
    }

    /**
     * Going to the user tab and back to the home tab re-shows the home tab, which is what
     * refreshes the badge.
     */
    private static void showHomeTabAgain(FundHomeActivity home) {
        home.findViewById(R.id.gjj_mine_layout).performClick();
        home.findViewById(R.id.gjj_home_layout).performClick();
    }

    private static ListView forumList(FundHomeActivity home) {
        // Searches the home's attached fragments for the forum tab and returns its list; fails the
        // test if the tab is not attached.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ForumFragment) {
                return f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no forum tab");
    }

    private static ForumDetailActivity openPost(FundHomeActivity home, int position) {
        ListView list = forumList(home);
        // Waits until the list has a row at position before tapping it.
        Wait.until(() -> rows(list) > position);
        row(list, position).findViewById(R.id.forum_item_content_layout).performClick();
        return StartTest.followTo(home, ForumDetailActivity.class);
    }

    private static ForumEditPostActivity writePost(FundHomeActivity home) {
        // The send button sits outside the list but in the same window, so it is found from the
        // list's root view.
        forumList(home).getRootView().findViewById(R.id.forum_send_btn).performClick();
        ForumEditPostActivity edit = StartTest.followTo(home, ForumEditPostActivity.class);
        // Tags load after the editor opens; waiting for one known tag makes tag() lookups
        // reliable.
        Wait.until(() -> tagOrNull(edit, "转移") != null);
        return edit;
    }

    /**
     * Types the text and taps send; sign-in checks and reply mode are left to the screen.
     */
    private static void send(ForumDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.forum_detail_commit_edit)).setText(text);
        detail.findViewById(R.id.forum_detail_commit_btn).performClick();
    }

    /** The popup's emoji grid, as the screen wires it (the popup itself opens only over a soft keyboard). */
    private static GridView emojiGrid(ForumEditPostActivity edit) throws Exception {
        // Reads the screen's private mEmojiPop field to reach the grid without opening the popup.
        java.lang.reflect.Field pop = ForumEditPostActivity.class.getDeclaredField("mEmojiPop");
        pop.setAccessible(true);
        return (GridView) ((android.widget.PopupWindow) pop.get(edit)).getContentView();
    }

    private static TagTextView tag(ForumEditPostActivity edit, String text) {
        TagTextView tag = tagOrNull(edit, text);
        // Fails with the tag text as message when the tag is missing.
        assertNotNull(text, tag);
        return tag;
    }

    private static TagTextView tagOrNull(ForumEditPostActivity edit, String text) {
        // Only the first child of the tag panel is searched, so tags are looked up in that one
        // row.
        ViewGroup row = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.view_tag_panel)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((TextView) row.getChildAt(i)).getText().toString().equals(text)) {
                return (TagTextView) row.getChildAt(i);
            }
        }
        return null;
    }

    private static ListView pageList(android.support.v4.app.FragmentActivity a, int page) {
        ViewPager pager = a.findViewById(R.id.pager);
        // Takes the fragment that the pager's adapter gives for page and waits until it has a view
        // before reading its list.
        Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        Wait.until(() -> f.getView() != null);
        return f.getView().findViewById(R.id.list);
    }

    /** Rows of a list, without its header and footer. */
    private static int rows(ListView list) {
        // A list with 15 posts, no header and one load-more footer has getCount() 16, so this
        // gives 15.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view the list's adapter gives for a row (after the header). */
    private static View row(ListView list, int position) {
        // Builds a fresh view for the row from the adapter, skipping headers, so it reflects the
        // current data even if the list has not laid it out.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static View footer(ListView list) {
        ListAdapter a = list.getAdapter();
        // The last adapter position is the footer, so with 15 posts and no header this is position
        // 15.
        return a.getView(a.getCount() - 1, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        // Searches the activity's whole window, so views outside the content layout are found as
        // well.
        return text(a.getWindow().getDecorView(), id);
    }
}
