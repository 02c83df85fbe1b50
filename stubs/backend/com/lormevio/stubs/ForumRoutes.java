// Part of the backend stand-in (see BackendStub): the forum. Posts, comments and replies with their
// authors (the signed-in user's phone; shown with its middle digits hidden), kept in memory per stand-in,
// and the count of comments about the user newer than those the messages page last listed.
package com.lormevio.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/** 社区：帖子、评论（回复某条评论时带 reply）、默认标签，"我的"列表按登录用户取。 */
public final class ForumRoutes {

    /** 一个帖子；last 为最近一次发帖/评论的序号，列表按它倒序（置顶在前） */
    public static final class Post {
        public final String id, phone, content, tags;
        public final long time = System.currentTimeMillis();
        public boolean stick;
        long last;
        public final List<Comment> comments = new ArrayList<>();

        Post(String id, String phone, String content, String tags) {
            this.id = id;
            this.phone = phone;
            this.content = content;
            this.tags = tags;
        }
    }

    /** 一条评论；reply 为它回复的评论，直接评论帖子时为 null */
    public static final class Comment {
        public final String id, phone, content;
        public final Post post;
        public final Comment reply;
        final long time = System.currentTimeMillis();
        final long seq;

        Comment(long seq, String phone, String content, Post post, Comment reply) {
            this.seq = seq;
            this.id = "c" + seq;
            this.phone = phone;
            this.content = content;
            this.post = post;
            this.reply = reply;
        }
    }

    /** 服务器的默认标签（发帖页 tags.go） */
    public final List<String> defaultTags = new ArrayList<>(List.of("提取", "贷款", "缴存", "转移"));
    public final List<Post> posts = new ArrayList<>();
    private long seq;
    /** 手机号 -> 上次取"评论我的"时其中最新一条的序号 */
    private final Map<String, Long> seen = new ConcurrentHashMap<>();

    private static final Map<BackendStub, ForumRoutes> OF = new WeakHashMap<>();

    /** 这个替身的社区数据（测试用来备好帖子、查看结果） */
    public static synchronized ForumRoutes of(BackendStub s) {
        return OF.get(s);
    }

    static synchronized void install(BackendStub s) {
        ForumRoutes f = new ForumRoutes();
        OF.put(s, f);
        s.routes.put("/forum/tags.go", p -> new JSONObject().put("tags", new JSONArray(f.defaultTags)));
        s.routes.put("/forum/articles.go", p -> f.list(p, "articles", f.sorted(), f::listItem));
        s.routes.put("/forum/detail.go", p -> {
            Post post = f.post(p.get("articleId"));
            return f.list(p, "comments", f.comments(c -> c.post == post), f::comment).put("article", new JSONObject()
                    .put("authorName", name(post.phone)).put("authorAvatar", "").put("createTime", date(post.time))
                    .put("content", post.content).put("tags", post.tags));
        });
        s.routes.put("/forum/addArticle.go", p -> answer("发帖成功", new JSONObject()
                .put("articleId", f.addPost(s.user(p), p.get("content"), p.get("tags")).id)));
        s.routes.put("/forum/comment.go", p -> {
            String me = s.user(p);
            f.addComment(me, f.post(p.get("articleId")), p.get("originalCommentId"), p.get("commentContent"));
            return answer("评论成功", null);
        });
        s.routes.put("/forum/myArticles.go", p -> {
            String me = s.user(p);
            List<Post> mine = new ArrayList<>();
            for (Post post : f.sorted()) {
                if (post.phone.equals(me)) {
                    mine.add(post);
                }
            }
            return f.list(p, "articles", mine, post -> obj("clientArticleId", post.id, "articleAuthorName",
                    name(post.phone), "articleAuthorThumbnailURL20", "", "timeAgo", ago(post.time),
                    "articleContent", post.content));
        });
        // 我的回复：我写的评论
        s.routes.put("/forum/myReplies.go", p -> {
            String me = s.user(p);
            return f.list(p, "userHomeComments", f.comments(c -> c.phone.equals(me)), f::message);
        });
        // 评论我的：别人对我的帖子或我的评论的评论；取过的为已读
        s.routes.put("/forum/commentAboutMe.go", p -> {
            String me = s.user(p);
            List<Comment> about = f.aboutMe(me);
            f.seen.put(me, about.isEmpty() ? 0L : about.get(0).seq);
            return f.list(p, "comments", about, f::message);
        });
        // 未读的"评论我的"：比上次取"评论我的"时最新的一条还新的
        s.routes.put("/forum/unreadCount.go", p -> {
            String me = s.user(p);
            long seen = f.seen.getOrDefault(me, 0L);
            return new JSONObject().put("unreadCnt", f.aboutMe(me).stream().filter(c -> c.seq > seen).count());
        });
    }

    /** phone 发一个帖子 */
    public synchronized Post addPost(String phone, String content, String tags) {
        Post post = new Post(String.valueOf(++seq), phone, content, tags);
        post.last = seq;
        posts.add(post);
        return post;
    }

    /** phone 评论帖子；replyId 为所回复评论的 id（直接评论帖子时为 null） */
    public synchronized Comment addComment(String phone, Post post, String replyId, String content) {
        Comment reply = null;
        for (Comment c : post.comments) {
            if (c.id.equals(replyId)) {
                reply = c;
            }
        }
        Comment c = new Comment(++seq, phone, content, post, reply);
        post.comments.add(c);
        post.last = seq;
        return c;
    }

    /** 成功应答，带给用户看的 desc */
    static BackendStub.Raw answer(String desc, JSONObject results) throws Exception {
        return new BackendStub.Raw(new JSONObject().put("code", 1).put("desc", desc)
                .put("results", results == null ? JSONObject.NULL : results).toString());
    }

    /** 作者名：手机号中间四位隐去 */
    static String name(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private synchronized List<Post> sorted() {
        List<Post> l = new ArrayList<>(posts);
        l.sort((a, b) -> a.stick != b.stick ? (a.stick ? -1 : 1) : Long.compare(b.last, a.last));
        return l;
    }

    private synchronized Post post(String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        throw BackendStub.fail(0, "帖子不存在");
    }

    /** 符合条件的评论，新的在前 */
    private synchronized List<Comment> comments(Predicate<Comment> which) {
        List<Comment> l = new ArrayList<>();
        for (Post post : posts) {
            for (Comment c : post.comments) {
                if (which.test(c)) {
                    l.add(c);
                }
            }
        }
        l.sort((a, b) -> Long.compare(b.seq, a.seq));
        return l;
    }

    /** 别人对 me 的帖子或评论的评论，新的在前 */
    private List<Comment> aboutMe(String me) {
        return comments(c -> !c.phone.equals(me) && (c.reply == null ? c.post.phone : c.reply.phone).equals(me));
    }

    /** 按 pn（从 1 起）、ps 取一页：{key:[...], page:{tr,tp,pn}} */
    private synchronized <T> JSONObject list(Map<String, String> p, String key, List<T> all,
            Function<T, JSONObject> json) throws Exception {
        int pn = Integer.parseInt(p.getOrDefault("pn", "1"));
        int ps = Integer.parseInt(p.getOrDefault("ps", "15"));
        JSONArray arr = new JSONArray();
        for (int i = (pn - 1) * ps; i < Math.min(all.size(), pn * ps); i++) {
            arr.put(json.apply(all.get(i)));
        }
        return new JSONObject().put(key, arr).put("page", new JSONObject().put("tr", all.size())
                .put("tp", (all.size() + ps - 1) / ps).put("pn", pn));
    }

    private JSONObject listItem(Post post) {
        long t = post.comments.isEmpty() ? post.time : post.comments.get(post.comments.size() - 1).time;
        return obj("articleId", post.id, "content", post.content, "tags", post.tags, "lastcmttime", ago(t),
                "stickFlag", post.stick);
    }

    private JSONObject comment(Comment c) {
        JSONObject o = obj("commentId", c.id, "commentAuthorName", name(c.phone), "commentAuthorAvatar", "",
                "commentCreateTime", date(c.time), "commentContent", c.content);
        return c.reply == null ? o : put(o, "comment", comment(c.reply));
    }

    /** 消息列表的一条：最新评论与被评论的原文（0 帖子，1 评论） */
    private JSONObject message(Comment c) {
        JSONObject latest = obj("commentAuthorName", name(c.phone), "commentAuthorThumbnailURL", "",
                "timeAgo", ago(c.time), "commentContent", c.content);
        return obj("articleId", c.post.id, "articleLatestCmt", latest, "commentType", c.reply == null ? 0 : 1,
                "originAuthorName", name(c.reply == null ? c.post.phone : c.reply.phone),
                "originContent", c.reply == null ? c.post.content : c.reply.content);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    private static String ago(long t) {
        long min = (System.currentTimeMillis() - t) / 60000;
        return min < 1 ? "刚刚" : min < 60 ? min + "分钟前" : min < 1440 ? min / 60 + "小时前" : date(t);
    }
}
