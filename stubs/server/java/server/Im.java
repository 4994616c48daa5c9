// Stand-in for the Tencent IM service (which can't be had): the IM part of the app's server replacement, JDK only.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM service that the IM stand-in (stubs/java/com/tencent/imsdk/v2) asks: POST /im/&lt;action&gt;
 * with the form field json = {"userID": the signed-in user, ...}; the reply is {"code": 0 or an IM
 * error code, "desc", "data"}. Its state is rows of the server's {@link Store}, so a new server is
 * a new, empty IM.
 * <ul>
 * <li>Profiles (imProfiles): each field as setSelfInfo last set it, else the users row's userName,
 * headPicture (as a media URL, as the app sets faces) and signature.</li>
 * <li>Groups are the server's own: name group_name, face group_path and owner createId of the
 * groups row; members, admins (group_user_state 2) and name cards (group_user_name) are its
 * groupUsers rows, so they follow every group route. setGroupInfo (imGroups) fills in what the
 * table lacks. Only members send into a group.</li>
 * <li>Messages (imMessages) are kept per conversation ("c2c:a:b", a &lt; b, or "group:g") in send
 * order, each with a sequence number that a revoke renews; poll answers the ones of the caller's
 * conversations that changed after a number, with the caller's conversations.</li>
 * <li>Per user and conversation (imMarks): read mark, draft, pin, deletion, receive option.</li>
 * </ul>
 * Server code (Api, Special: {@code api.server().im}) sends as any user, to a user or into a
 * group, with {@link #send} (a custom message, customJson as its data) and {@link #sendText}; the
 * message is stored and reaches the app as any other.
 */
public final class Im {
    static final int TEXT = 1, CUSTOM = 2, SENT = 2, REVOKED = 6;
    private static final int OK = 0, INVALID = 6017, DENIED = 10007;
    private static final int MEMBER_PAGE = 100;

    private final Store store;
    private long seq;

    Im(Store store) {
        this.store = store;
        for (Map<String, Object> m : store.rows("imMessages")) seq = Math.max(seq, num(m.get("changeSeq")));
    }

    /** A custom message (customJson is its data) from fromUserId to toUserId, or into groupId; the message as stored. */
    public Map<String, Object> send(String fromUserId, String toUserId, String groupId, String customJson) {
        return store(fromUserId, toUserId, groupId, new LinkedHashMap<>(Map.of("elemType", CUSTOM, "data", customJson)));
    }

    /** A text message, as {@link #send}. */
    public Map<String, Object> sendText(String fromUserId, String toUserId, String groupId, String text) {
        return store(fromUserId, toUserId, groupId, new LinkedHashMap<>(Map.of("elemType", TEXT, "text", text)));
    }

    /** One request of the IM stand-in; the caller holds the store's lock. */
    @SuppressWarnings("unchecked")
    Map<String, Object> handle(String action, Map<String, Object> p) {
        String me = text(p.get("userID"));
        if (me == null) return fail(INVALID, "userID is empty");
        String id = text(p.get("conversationID"));
        switch (action) {
            case "login":
                return ok(Map.of("seq", seq));
            case "setSelfInfo": {
                Map<String, Object> row = row("imProfiles", "userId", me);
                for (String k : List.of("nickName", "faceUrl", "selfSignature")) if (p.get(k) != null) row.put(k, p.get(k));
                return ok(null);
            }
            case "usersInfo": {
                List<Object> users = new ArrayList<>();
                for (Object u : (List<Object>) p.get("userIDList")) users.add(profile(String.valueOf(u)));
                return ok(users);
            }
            case "conversations": {
                List<Map<String, Object>> all = conversations(me);
                int from = (int) Math.min(Math.max(num(p.get("nextSeq")), 0), all.size());
                return ok(new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + Math.max(num(p.get("count")), 0)))));
            }
            case "conversation":
                return ok(conversation(me, id));
            case "setDraft": {
                Map<String, Object> mark = mark(me, id, true);
                String draft = text(p.get("draftText"));
                mark.put("draftText", draft);
                mark.put("draftTimestamp", draft == null ? 0 : System.currentTimeMillis() / 1000);
                return ok(null);
            }
            case "pin":
                mark(me, id, true).put("pinned", Boolean.TRUE.equals(p.get("pinned")));
                return ok(null);
            case "deleteConversation": {
                Map<String, Object> mark = mark(me, id, true);
                mark.put("hidden", seq);
                mark.put("pinned", false);
                mark.put("draftText", null);
                return ok(null);
            }
            case "send": {
                String receiver = text(p.get("receiver"));
                String group = text(p.get("groupID"));
                if ((receiver == null) == (group == null)) return fail(INVALID, "exactly one of receiver and groupID is needed");
                if (group != null && !members(group).contains(me)) return fail(DENIED, "not a member of group " + group);
                return ok(view(store(me, receiver, group, new LinkedHashMap<>((Map<String, Object>) p.get("message")))));
            }
            case "history": {
                List<Map<String, Object>> messages = messages(me, id);
                int start = messages.size();
                for (int i = 0; i < messages.size(); i++) if (Store.same(messages.get(i).get("msgID"), p.get("lastMsgID"))) start = i;
                List<Object> newestFirst = new ArrayList<>();
                for (int i = start - 1; i >= 0 && newestFirst.size() < num(p.get("count")); i--) newestFirst.add(view(messages.get(i)));
                return ok(newestFirst);
            }
            case "revoke": {
                Map<String, Object> m = store.find("imMessages", "msgID", p.get("msgID"));
                if (m == null || !me.equals(m.get("sender"))) return fail(INVALID, "only a stored message of your own can be revoked");
                m.put("status", REVOKED);
                m.put("changeSeq", ++seq);
                return ok(null);
            }
            case "deleteMessages":
                for (Object msgID : (List<Object>) p.get("msgIDList")) {
                    Map<String, Object> m = store.find("imMessages", "msgID", msgID);
                    if (m != null) ((List<Object>) m.get("deletedFor")).add(me);
                }
                return ok(null);
            case "markRead":
                mark(me, id, true).put("read", seq);
                return ok(null);
            case "setReceiveOpt":
                for (Object target : (List<Object>) p.get("conversationIDList")) mark(me, String.valueOf(target), true).put("recvOpt", p.get("opt"));
                return ok(null);
            case "getReceiveOpt": {
                List<Object> opts = new ArrayList<>();
                for (Object target : (List<Object>) p.get("conversationIDList")) {
                    opts.add(new LinkedHashMap<>(Map.of("conversationID", target, "opt", num(mark(me, String.valueOf(target), false).get("recvOpt")))));
                }
                return ok(opts);
            }
            case "groupsInfo": {
                List<Object> groups = new ArrayList<>();
                for (Object g : (List<Object>) p.get("groupIDList")) groups.add(group(me, String.valueOf(g)));
                return ok(groups);
            }
            case "setGroupInfo": {
                Map<String, Object> row = row("imGroups", "groupID", text(p.get("groupID")));
                for (String k : List.of("groupName", "faceUrl", "introduction")) if (p.get(k) != null) row.put(k, p.get(k));
                return ok(null);
            }
            case "members": {
                String group = text(p.get("groupID"));
                List<String> all = members(group);
                int from = (int) Math.min(Math.max(num(p.get("nextSeq")), 0), all.size());
                int to = Math.min(from + MEMBER_PAGE, all.size());
                List<Object> page = new ArrayList<>();
                for (String userId : all.subList(from, to)) {
                    Map<String, Object> member = profile(userId);
                    Map<String, Object> row = member(group, userId);
                    member.put("nameCard", row.get("group_user_name") == null ? "" : row.get("group_user_name"));
                    member.put("role", num(row.get("group_user_state")) == 0 ? "owner" : num(row.get("group_user_state")) == 2 ? "admin" : "member");
                    page.add(member);
                }
                return ok(Map.of("list", page, "nextSeq", to < all.size() ? to : 0));
            }
            case "poll": {
                long since = num(p.get("since"));
                List<Object> changed = new ArrayList<>();
                for (Map<String, Object> m : store.rows("imMessages")) {
                    if (num(m.get("changeSeq")) > since && !me.equals(m.get("sender")) && idFor(me, m) != null
                            && !((List<?>) m.get("deletedFor")).contains(me)) changed.add(view(m));
                }
                return ok(Map.of("seq", seq, "messages", changed, "conversations", conversations(me)));
            }
            default:
                return fail(INVALID, "no IM action " + action);
        }
    }

    // ---------------------------------------------------------------- messages

    private Map<String, Object> store(String from, String toUser, String group, Map<String, Object> message) {
        synchronized (store) {
            message.remove("deletedFor");
            if (text(message.get("msgID")) == null) message.put("msgID", "srv-" + (seq + 1));
            message.put("conversation", group != null ? "group:" + group : key(from, toUser));
            message.put("sender", from);
            message.put(group != null ? "groupID" : "receiver", group != null ? group : toUser);
            message.put("timestamp", System.currentTimeMillis() / 1000);
            message.put("status", SENT);
            message.put("seq", ++seq);
            message.put("changeSeq", seq);
            message.put("deletedFor", new ArrayList<>());
            store.rows("imMessages").add(message);
            return message;
        }
    }

    /** The message as the app reads it: with the sender's nick name and face, and in a group their name card. */
    private Map<String, Object> view(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>(m);
        out.remove("deletedFor");
        out.remove("conversation");
        Map<String, Object> sender = profile(String.valueOf(m.get("sender")));
        out.put("nickName", sender.get("nickName"));
        out.put("faceUrl", sender.get("faceUrl"));
        Map<String, Object> member = m.get("groupID") == null ? null : member(String.valueOf(m.get("groupID")), String.valueOf(m.get("sender")));
        out.put("nameCard", member == null || member.get("group_user_name") == null ? "" : member.get("group_user_name"));
        return out;
    }

    /** The messages of owner's conversation id that owner has not deleted, in send order. */
    private List<Map<String, Object>> messages(String owner, String id) {
        String key = id == null ? null : id.startsWith("group_") ? "group:" + id.substring(6) : key(owner, id.substring(4));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : store.rows("imMessages")) {
            if (Store.same(m.get("conversation"), key) && !((List<?>) m.get("deletedFor")).contains(owner)) out.add(m);
        }
        return out;
    }

    /** The id of the conversation that m is in for owner, or null when owner is not part of it. */
    private String idFor(String owner, Map<String, Object> m) {
        if (m.get("groupID") != null) return members(String.valueOf(m.get("groupID"))).contains(owner) ? "group_" + m.get("groupID") : null;
        if (owner.equals(m.get("sender"))) return "c2c_" + m.get("receiver");
        return owner.equals(m.get("receiver")) ? "c2c_" + m.get("sender") : null;
    }

    private static String key(String a, String b) {
        return "c2c:" + (a.compareTo(b) < 0 ? a + ":" + b : b + ":" + a);
    }

    // ---------------------------------------------------------------- conversations

    /**
     * owner's conversations: those with a message, a draft or a pin, and one for each group owner is
     * a member of; a deleted one only when something came after. Pinned first, then the latest.
     */
    private List<Map<String, Object>> conversations(String owner) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Object> m : store.rows("imMessages")) {
            String id = m.get("groupID") == null ? idFor(owner, m) : null;
            if (id != null) ids.add(id);
        }
        for (Map<String, Object> row : store.rows("groupUsers")) {
            if (Store.same(row.get("userId"), owner)) ids.add("group_" + row.get("groupId"));
        }
        for (Map<String, Object> mark : store.rows("imMarks")) {
            if (owner.equals(mark.get("owner")) && (mark.get("draftText") != null || Boolean.TRUE.equals(mark.get("pinned")))) ids.add((String) mark.get("conversationID"));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> c = conversation(owner, id);
            Map<String, Object> mark = mark(owner, id, false);
            boolean kept = mark.get("draftText") != null || Boolean.TRUE.equals(mark.get("pinned"));
            if (kept || mark.get("hidden") == null || num(c.get("$seq")) > num(mark.get("hidden"))) out.add(c);
        }
        out.sort(Comparator.comparing((Map<String, Object> c) -> !Boolean.TRUE.equals(c.get("pinned")))
                .thenComparing(c -> -num(c.get("$order"))).thenComparing(c -> -num(c.get("$seq"))));
        out.forEach(c -> c.keySet().removeIf(k -> k.startsWith("$")));
        return out;
    }

    /** One conversation of owner, also when nothing is in it yet ($seq, $order: its last message's number and its time). */
    private Map<String, Object> conversation(String owner, String id) {
        List<Map<String, Object>> messages = messages(owner, id);
        Map<String, Object> mark = mark(owner, id, false);
        Map<String, Object> last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        int unread = 0;
        List<Object> at = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            if (owner.equals(m.get("sender")) || num(m.get("seq")) <= num(mark.get("read")) || num(m.get("status")) == REVOKED) continue;
            unread++;
            if (m.get("atUserList") instanceof List && ((List<?>) m.get("atUserList")).contains(owner)) at.add(m.get("msgID"));
        }
        boolean group = id.startsWith("group_");
        Map<String, Object> shown = group ? group(owner, id.substring(6)) : profile(id.substring(4));
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("conversationID", id);
        String name = text(shown.get(group ? "groupName" : "nickName"));
        c.put("showName", name != null ? name : id.substring(group ? 6 : 4));
        c.put("faceUrl", shown.get("faceUrl"));
        c.put("unreadCount", unread);
        c.put("groupAtInfoList", at);
        c.put("draftText", mark.get("draftText"));
        c.put("draftTimestamp", mark.get("draftTimestamp") == null ? 0 : mark.get("draftTimestamp"));
        c.put("pinned", Boolean.TRUE.equals(mark.get("pinned")));
        c.put("lastMessage", last == null ? null : view(last));
        c.put("$seq", last == null ? 0 : last.get("seq"));
        c.put("$order", Math.max(last == null ? 0 : num(last.get("timestamp")), num(c.get("draftTimestamp"))));
        return c;
    }

    /** owner's marks of conversation id; kept: made and stored on first use, else an empty one while there are none. */
    private Map<String, Object> mark(String owner, String id, boolean kept) {
        for (Map<String, Object> mark : store.rows("imMarks")) {
            if (owner.equals(mark.get("owner")) && Store.same(mark.get("conversationID"), id)) return mark;
        }
        Map<String, Object> mark = new LinkedHashMap<>();
        mark.put("owner", owner);
        mark.put("conversationID", id);
        if (kept) store.rows("imMarks").add(mark);
        return mark;
    }

    // ---------------------------------------------------------------- profiles and groups

    private Map<String, Object> profile(String userId) {
        Map<String, Object> set = store.find("imProfiles", "userId", userId);
        Map<String, Object> user = store.byKey("users", userId);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("userID", userId);
        out.put("nickName", first(set, "nickName", user, "userName"));
        String face = first(set, "faceUrl", user, "headPicture");
        out.put("faceUrl", face.startsWith("/") ? StubServer.MEDIA_URL + face : face);
        out.put("selfSignature", first(set, "selfSignature", user, "signature"));
        return out;
    }

    /** The group as the app's server keeps it, with what setGroupInfo gave where the table has nothing, and owner's receive option. */
    private Map<String, Object> group(String owner, String groupId) {
        Map<String, Object> row = store.byKey("groups", groupId);
        Map<String, Object> set = store.find("imGroups", "groupID", groupId);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("groupID", groupId);
        out.put("groupName", first(row, "group_name", set, "groupName"));
        out.put("faceUrl", first(row, "group_path", set, "faceUrl"));
        out.put("introduction", first(row, "group_desc", set, "introduction"));
        out.put("owner", row == null ? "" : String.valueOf(row.get("createId")));
        out.put("recvOpt", num(mark(owner, "group_" + groupId, false).get("recvOpt")));
        return out;
    }

    /** The user ids of the group's members (groupUsers), in joining order. */
    private List<String> members(String groupId) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> row : store.rows("groupUsers")) {
            if (Store.same(row.get("groupId"), groupId) && !out.contains(String.valueOf(row.get("userId")))) out.add(String.valueOf(row.get("userId")));
        }
        return out;
    }

    private Map<String, Object> member(String groupId, String userId) {
        for (Map<String, Object> row : store.rows("groupUsers")) {
            if (Store.same(row.get("groupId"), groupId) && Store.same(row.get("userId"), userId)) return row;
        }
        return null;
    }

    // ---------------------------------------------------------------- values

    /** The row of coll whose field is value (made on first use). */
    private Map<String, Object> row(String coll, String field, String value) {
        Map<String, Object> row = store.find(coll, field, value);
        if (row == null) {
            row = new LinkedHashMap<>(Map.of(field, value));
            store.rows(coll).add(row);
        }
        return row;
    }

    /** a's field f when it has a text, else b's field g, else "". */
    private static String first(Map<String, Object> a, String f, Map<String, Object> b, String g) {
        String value = a == null ? null : text(a.get(f));
        if (value == null) value = b == null ? null : text(b.get(g));
        return value == null ? "" : value;
    }

    /** A value as text; null when it is none or empty. */
    private static String text(Object value) {
        return value == null || String.valueOf(value).isEmpty() ? null : String.valueOf(value);
    }

    private static long num(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : value == null ? 0 : (long) Api.toDouble(String.valueOf(value));
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", OK);
        reply.put("desc", "");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> fail(int code, String desc) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("desc", desc);
        return reply;
    }
}
