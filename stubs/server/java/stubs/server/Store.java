/*
 * Keeps users, photos, comments, follows, admirations, messages and uploaded files in memory and
 * answers one request per synchronized serve call. serve handles /files/ and the two /weibo/ paths
 * directly; otherwise it matches /app/rest/ or /daoba/rest/, clears the shared data, rows and
 * total fields, and runs rest on the endpoint. It wraps the result as {code, desc, data, rows,
 * total}: code 0001 on success, or 0002 with the Refusal's message when a check fails. An unknown
 * endpoint gives null. The helpers read the request's parameters through field p, which serve sets
 * first. Photos, comments, messages and uploaded file names all take ids from the counter seq.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Stand-in for the app's REST server: its data (in memory) and the endpoints over it, answering in the wire format
 * {code, desc, data, rows, total}. Photos and comments share one id sequence, so admirePhoto's id names either.
 */
class Store {
	private static final Pattern REST = Pattern.compile("/(?:app|daoba)/rest/(\\w+/\\w+)");
	private static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject o) -> o.get("id").getAsInt()).reversed();
	private static final Comparator<JsonObject> MOST_ADMIRED =
			Comparator.comparing((JsonObject o) -> -o.get("admire").getAsInt()).thenComparing(NEWEST);

	/** A refused request; its message is the reply's desc. */
	private static class Refusal extends RuntimeException {
		Refusal(String desc) {
			super(desc);
		}
	}

	private final Map<String, JsonObject> users = new LinkedHashMap<>(), photos = new LinkedHashMap<>(),
			comments = new LinkedHashMap<>();
	private final Set<List<String>> follows = new LinkedHashSet<>(); // [follower, followed]
	private final Map<String, Set<String>> admires = new HashMap<>(); // photo or comment id -> uids
	private final List<JsonObject> messages = new ArrayList<>();
	private final Map<String, JsonArray> weiboContacts = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<Map<String, String>> feedback = new ArrayList<>(), reports = new ArrayList<>(), invites = new ArrayList<>();
	private int seq;

	private Map<String, String> p;
	private JsonObject data;
	private JsonArray rows;
	private int total;

	/** Answers one request: a JSON object, the bytes of a stored file, or null when nothing is there. */
	synchronized Object serve(String path, Map<String, String> params, byte[] file) {
		p = params;
		if (path.startsWith("/files/")) return files.get(path.substring(7));
		if (path.equals("/weibo/friendships/friends")) return weiboFriends(p.getOrDefault("uid", ""));
		JsonObject o = new JsonObject();
		if (path.equals("/weibo/invite")) {
			invites.add(new HashMap<>(p));
			o.addProperty("result", true);
			return o;
		}
		Matcher m = REST.matcher(path);
		if (!m.matches()) return null;
		data = new JsonObject();
		rows = new JsonArray();
		total = 0;
		String desc;
		try {
			desc = rest(m.group(1), file);
			if (desc == null) return null;
			o.addProperty("code", "0001");
		} catch (Refusal r) {
			desc = r.getMessage();
			o.addProperty("code", "0002");
		}
		o.addProperty("desc", desc);
		o.add("data", data);
		o.add("rows", rows);
		o.addProperty("total", total);
		return o;
	}

	private String rest(String endpoint, byte[] file) {
		switch (endpoint) {
		case "userRest/validateUser": {
			JsonObject u = users.get(need("uid"));
			if (u == null) {
				u = new JsonObject();
				need("name");
				for (String k : new String[]{"uid", "name", "avatar", "sex", "location", "pushKey"}) u.addProperty(k, p.getOrDefault(k, ""));
				for (String k : new String[]{"background", "phone", "bindWeibo"}) u.addProperty(k, "");
				u.addProperty("type", num("type", 2));
				users.put(p.get("uid"), u);
			}
			data = userJson(u);
			return "登录成功";
		}
		case "userRest/updateUserInfo": {
			JsonObject u = user(need("uid"));
			for (String k : new String[]{"name", "sex", "location", "pushKey", "bindWeibo", "phone"})
				if (p.containsKey(k)) u.addProperty(k, p.get(k));
			data = userJson(u);
			return "修改成功";
		}
		case "userRest/selectUserById":
			data = userJson(user(need("uid")));
			return "成功";
		case "userRest/selectUserSimpleList":
			rows(named().map(u -> u.get("name")));
			return "成功";
		case "userRest/searchUser":
			rows(named().map(this::userJson));
			return "成功";
		case "userRest/selectRecommendList": {
			String me = uid(user(need("uid")));
			rows(users.values().stream().filter(u -> !uid(u).equals(me) && !follows(me, uid(u))).map(this::userJson)
					.sorted(Comparator.comparing(u -> -u.get("fansNum").getAsInt())));
			return "成功";
		}
		case "friendsRest/updateFriendship": {
			String me = uid(user(need("uid"))), f = uid(user(need("fid"))), action = need("action");
			if (me.equals(f)) throw new Refusal("不能关注自己");
			if (action.equals("1")) {
				if (follows.add(List.of(me, f))) notify(f, 1, "", "", "", "");
			} else if (action.equals("-1")) follows.remove(List.of(me, f));
			else throw new Refusal("操作类型有误");
			data.addProperty("status", relation(me, f));
			return "操作成功";
		}
		case "friendsRest/getFriendStatus":
			data.addProperty("status", relation(uid(user(need("uid"))), uid(user(need("fid")))));
			return "成功";
		case "friendsRest/getFriendsList":
		case "friendsRest/getFansList": {
			String owner = uid(user(need("uid")));
			int side = endpoint.endsWith("FansList") ? 1 : 0;
			rows(follows.stream().filter(f -> f.get(side).equals(owner)).map(f -> userJson(users.get(f.get(1 - side)))));
			return "成功";
		}
		case "photosRest/getHotList":
			rows(photoRows().sorted(MOST_ADMIRED));
			return "成功";
		case "photosRest/getNewList":
			rows(photoRows().sorted(NEWEST));
			return "成功";
		case "photosRest/getFriendsList": {
			String me = uid(user(need("uid")));
			rows(photoRows().filter(o -> follows(me, uid(o))).sorted(NEWEST));
			return "成功";
		}
		case "photosRest/getMainTop":
			rows(photoRows().sorted(MOST_ADMIRED).limit(5));
			return "成功";
		case "photosRest/getPhotoById":
			data = photoJson(photo(need("id")));
			return "成功";
		case "photosRest/getPhotosByUid": {
			String owner = uid(user(need("uid")));
			rows(photoRows().filter(o -> uid(o).equals(owner)).sorted(NEWEST));
			return "成功";
		}
		case "photosRest/searchByTag":
		case "photosRest/search": {
			String tag = need("tags");
			rows(photoRows().filter(o -> split(str(o, "tags")).contains(tag)).sorted(endpoint.endsWith("search") ? MOST_ADMIRED : NEWEST));
			return "成功";
		}
		case "photosRest/sharePhoto": {
			String me = uid(user(need("uid"))), id = next(), content = p.getOrDefault("content", "");
			JsonObject ph = new JsonObject();
			ph.addProperty("id", id);
			ph.addProperty("uid", me);
			ph.addProperty("path", need("path"));
			ph.addProperty("content", content);
			ph.addProperty("tags", String.join(",", split(p.getOrDefault("tags", ""))));
			ph.addProperty("createTime", System.currentTimeMillis());
			photos.put(id, ph);
			for (String f : split(p.getOrDefault("friends", ""))) notify(f, 5, content, id, "", "");
			data = photoJson(ph);
			return "分享成功";
		}
		case "photosRest/admirePhoto": {
			String me = uid(user(need("uid"))), id = need("id");
			JsonObject ph = photos.get(id), c = comments.get(id);
			if (ph == null && c == null) throw new Refusal("照片或评论不存在");
			if (!admirers(id).add(me)) throw new Refusal("已经赞过了");
			if (ph != null) notify(uid(ph), 3, "", id, "", "");
			else notify(uid(c), 4, str(c, "content"), str(c, "pid"), "", "");
			return "点赞成功";
		}
		case "photosRest/cancelAdmire": {
			String me = uid(user(need("uid"))), id = need("id");
			if (!admirers(id).remove(me)) throw new Refusal("还没有赞过");
			return "已取消赞";
		}
		case "photosRest/deleteMyPhone": {
			JsonObject ph = photo(need("pid"));
			if (!uid(ph).equals(need("uid"))) throw new Refusal("只能删除自己的照片");
			photos.remove(str(ph, "id"));
			comments.values().removeIf(c -> str(c, "pid").equals(str(ph, "id")));
			return "删除成功";
		}
		case "commentRest/postComment": {
			String me = uid(user(need("uid"))), text = need("comment"), id = next();
			JsonObject ph = photo(need("pid")), first = comments.get(p.getOrDefault("firstFloorId", "")), c = new JsonObject();
			c.addProperty("id", id);
			c.addProperty("pid", str(ph, "id"));
			c.addProperty("uid", me);
			c.addProperty("content", text);
			c.addProperty("createTime", System.currentTimeMillis());
			c.addProperty("x", num("x", 0));
			c.addProperty("y", num("y", 0));
			c.addProperty("direction", num("direction", 11));
			c.addProperty("replyUid", first == null ? "" : p.getOrDefault("replyUid", uid(first)));
			c.addProperty("firstFloorId", first == null ? "" : str(first, "id"));
			comments.put(id, c);
			for (String to : new LinkedHashSet<>(List.of(uid(ph), str(c, "replyUid"))))
				notify(to, 2, text, str(ph, "id"), first == null ? me : uid(first), first == null ? id : str(first, "id"));
			data = commentJson(c);
			return "评论成功";
		}
		case "commentRest/getFirstFloorList": {
			String pid = str(photo(need("pid")), "id");
			rows(comments.values().stream().filter(c -> str(c, "pid").equals(pid) && str(c, "firstFloorId").isEmpty())
					.map(this::commentJson).sorted(MOST_ADMIRED));
			return "成功";
		}
		case "commentRest/getOtherFloorList": {
			String first = need("firstFloorId");
			rows(comments.values().stream().filter(c -> str(c, "firstFloorId").equals(first)).map(this::commentJson));
			return "成功";
		}
		case "messageRest/getMessageList": {
			String me = uid(user(need("uid")));
			rows(messages.stream().filter(m -> str(m, "to").equals(me)).sorted(NEWEST).map(this::messageJson));
			return "成功";
		}
		case "messageRest/updateStatus": {
			String me = uid(user(need("uid"))), id = need("id");
			JsonObject m = messages.stream().filter(x -> str(x, "id").equals(id) && str(x, "to").equals(me)).findFirst()
					.orElseThrow(() -> new Refusal("消息不存在"));
			m.addProperty("status", 1);
			return "成功";
		}
		case "resourceRest/uploadPhoto":
		case "resourceRest/uploadAvatar":
		case "resourceRest/uploadBackground": {
			JsonObject u = user(need("uid"));
			if (file == null) throw new Refusal("缺少参数 imgFile");
			String original = p.getOrDefault("imgFile", ""), name = next() + (original.contains(".") ? original.substring(original.lastIndexOf('.')) : ".jpg");
			String url = "http://photos.example:8080/files/" + name;
			files.put(name, file);
			if (endpoint.endsWith("Avatar")) u.addProperty("avatar", url);
			if (endpoint.endsWith("Background")) u.addProperty("background", url);
			data.addProperty("path", url);
			return "上传成功";
		}
		case "tagRest/getTagList": {
			String q = p.getOrDefault("tag", "");
			Map<String, Integer> count = new LinkedHashMap<>();
			photos.values().forEach(ph -> split(str(ph, "tags")).forEach(t -> count.merge(t, 1, Integer::sum)));
			rows(count.entrySet().stream().filter(e -> e.getKey().contains(q)).sorted((a, b) -> b.getValue() - a.getValue()).map(e -> {
				JsonObject o = new JsonObject();
				o.addProperty("tag", e.getKey());
				o.addProperty("num", e.getValue());
				return o;
			}));
			return "成功";
		}
		case "feedbackRest/insert":
			user(need("uid"));
			need("content");
			feedback.add(new HashMap<>(p));
			return "感谢您的反馈";
		case "reportpicRest/insert":
			user(need("uid"));
			photo(need("pid"));
			reports.add(new HashMap<>(p));
			return "举报成功";
		case "weiboRest/uploadWeibo": {
			String me = uid(user(need("uid")));
			try {
				weiboContacts.put(me, JsonParser.parseString(need("weiboContacts")).getAsJsonArray());
			} catch (IllegalStateException | com.google.gson.JsonParseException e) {
				throw new Refusal("微博好友数据有误");
			}
			return "上传成功";
		}
		case "weiboRest/getWeiboBindList": {
			JsonObject asker = user(need("uid"));
			String me = uid(asker), weiboId = str(asker, "bindWeibo");
			JsonArray contacts = weiboContacts.get(me);
			if (contacts == null) { // nothing uploaded (bound at a Weibo sign-in): the friends the Weibo open API stand-in gives
				contacts = new JsonArray();
				for (JsonElement f : weiboId.isEmpty() ? new JsonArray() : weiboFriends(weiboId).getAsJsonArray("users")) {
					JsonObject c = new JsonObject();
					c.addProperty("weiboid", str(f.getAsJsonObject(), "id"));
					c.addProperty("weiboname", str(f.getAsJsonObject(), "screen_name"));
					c.addProperty("weiboavatar", str(f.getAsJsonObject(), "avatar_large"));
					contacts.add(c);
				}
			}
			rows(StreamSupport.stream(contacts.spliterator(), false).map(e -> {
				JsonObject c = e.getAsJsonObject().deepCopy(), u = findUser(str(c, "weiboid"));
				c.addProperty("recommendStatus", u == null ? 0 : relation(me, uid(u)));
				c.addProperty("uid", u == null ? "" : uid(u));
				return c;
			}));
			return "成功";
		}
		case "bindRest/getBindList": {
			String me = uid(user(need("uid")));
			rows(users.values().stream().filter(u -> !str(u, "phone").isEmpty() && !uid(u).equals(me)).map(u -> {
				JsonObject o = new JsonObject();
				o.addProperty("uid", uid(u));
				o.addProperty("friendName", str(u, "name"));
				o.addProperty("avatar", str(u, "avatar"));
				o.addProperty("friendPhone", str(u, "phone"));
				o.addProperty("recommendStatus", relation(me, uid(u)));
				return o;
			}));
			return "成功";
		}
		default:
			return null;
		}
	}

	/** Weibo open API friends list of a Weibo id: the Weibo accounts signed in here (type 1, uid = Weibo id) but its own. */
	private JsonObject weiboFriends(String me) {
		JsonArray list = new JsonArray();
		// Every Weibo-type user other than the given id counts as a friend here, whatever the
		// follows are. No access_token is checked. The answer carries only users, without the
		// next_cursor, previous_cursor and total_number fields that the Weibo friendships/friends
		// API also returns.
		users.values().stream().filter(u -> str(u, "type").equals("1") && !uid(u).equals(me))
				.skip(num("cursor", 0)).limit(num("count", 50)).forEach(u -> {
			JsonObject o = new JsonObject();
			o.addProperty("id", uid(u));
			o.addProperty("screen_name", str(u, "name"));
			o.addProperty("avatar_large", str(u, "avatar"));
			list.add(o);
		});
		JsonObject o = new JsonObject();
		o.add("users", list);
		return o;
	}

	/** Puts one page (page 1-based, pageSize; all when absent) of the list into rows; total = the whole list. */
	private void rows(Stream<? extends JsonElement> all) {
		List<JsonElement> list = all.collect(Collectors.toList());
		total = list.size();
		int size = num("pageSize", total);
		if (size <= 0) size = total;
		int from = Math.max(num("page", 1) - 1, 0) * size;
		list.subList(Math.min(from, total), Math.min(from + size, total)).forEach(rows::add);
	}

	private JsonObject userJson(JsonObject u) {
		JsonObject o = u.deepCopy();
		String uid = uid(u);
		o.addProperty("fansNum", follows.stream().filter(f -> f.get(1).equals(uid)).count());
		o.addProperty("friendsNum", follows.stream().filter(f -> f.get(0).equals(uid)).count());
		o.addProperty("admireNum", Stream.concat(photos.values().stream(), comments.values().stream())
				.filter(x -> uid(x).equals(uid)).mapToInt(x -> admirers(str(x, "id")).size()).sum());
		o.addProperty("relation", relation(p.get("uid"), uid));
		return o;
	}

	private Stream<JsonObject> photoRows() {
		return photos.values().stream().map(this::photoJson);
	}

	private JsonObject photoJson(JsonObject ph) {
		JsonObject o = ph.deepCopy(), author = users.get(uid(ph));
		String id = str(ph, "id");
		o.addProperty("name", str(author, "name"));
		o.addProperty("avatar", str(author, "avatar"));
		o.addProperty("admire", admirers(id).size());
		o.addProperty("comment", comments.values().stream().filter(c -> str(c, "pid").equals(id)).count());
		o.addProperty("admired", admirers(id).contains(p.get("uid")));
		o.addProperty("relation", relation(p.get("uid"), uid(ph)));
		return o;
	}

	private JsonObject commentJson(JsonObject c) {
		JsonObject o = c.deepCopy(), author = users.get(uid(c)), to = users.get(str(c, "replyUid"));
		o.addProperty("name", str(author, "name"));
		o.addProperty("avatar", str(author, "avatar"));
		o.addProperty("admire", admirers(str(c, "id")).size());
		o.addProperty("replyName", to == null ? "" : str(to, "name"));
		return o;
	}

	private JsonObject messageJson(JsonObject m) {
		JsonObject o = m.deepCopy(), actor = users.get(uid(m)), ph = photos.get(str(m, "targetid"));
		o.remove("to");
		o.addProperty("name", str(actor, "name"));
		o.addProperty("avatar", str(actor, "avatar"));
		o.add("targetpic", ph == null ? JsonNull.INSTANCE : ph.get("path"));
		return o;
	}

	/** Leaves `to` a message (status 2, unread) of what the asker (param uid) did; none to oneself or to no user. */
	private void notify(String to, int type, String content, String pid, String firstFloorUid, String firstFloorId) {
		String actor = p.get("uid");
		if (to.equals(actor) || !users.containsKey(to)) return;
		JsonObject m = new JsonObject();
		m.addProperty("id", next());
		m.addProperty("to", to);
		m.addProperty("uid", actor);
		m.addProperty("fid", actor);
		m.addProperty("type", type);
		m.addProperty("content", content);
		m.addProperty("targetid", pid);
		m.addProperty("firstFloorUid", firstFloorUid);
		m.addProperty("firstFloorId", firstFloorId);
		m.addProperty("createTime", System.currentTimeMillis());
		m.addProperty("status", 2);
		messages.add(m);
	}

	/** -1 none, 1 me follows other, 2 both, 3 other follows me. */
	private int relation(String me, String other) {
		boolean a = follows(me, other), b = follows(other, me);
		return a && b ? 2 : a ? 1 : b ? 3 : -1;
	}

	private boolean follows(String a, String b) {
		return follows.contains(Arrays.asList(a, b));
	}

	private Set<String> admirers(String id) {
		return admires.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}

	private Stream<JsonObject> named() {
		String q = p.getOrDefault("name", "");
		return users.values().stream().filter(u -> str(u, "name").contains(q));
	}

	/** A user by uid, or by the Weibo id bound to it (Weibo bind rows hand out Weibo ids). */
	private JsonObject findUser(String id) {
		JsonObject u = users.get(id);
		return u != null || id.isEmpty() ? u : users.values().stream().filter(x -> str(x, "bindWeibo").equals(id)).findFirst().orElse(null);
	}

	private JsonObject user(String id) {
		JsonObject u = findUser(id);
		if (u == null) throw new Refusal("用户不存在");
		return u;
	}

	private JsonObject photo(String id) {
		JsonObject ph = photos.get(id);
		if (ph == null) throw new Refusal("照片不存在");
		return ph;
	}

	private String need(String key) {
		String v = p.get(key);
		if (v == null || v.isEmpty()) throw new Refusal("缺少参数 " + key);
		return v;
	}

	/** An integer parameter (float text rounded), or d. */
	private int num(String key, int d) {
		try {
			return (int) Math.round(Double.parseDouble(p.get(key)));
		} catch (RuntimeException e) {
			return d;
		}
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private static List<String> split(String list) {
		return Arrays.stream(list.split(",")).map(String::trim).filter(t -> !t.isEmpty()).distinct().collect(Collectors.toList());
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static String uid(JsonObject o) {
		return str(o, "uid");
	}
}
