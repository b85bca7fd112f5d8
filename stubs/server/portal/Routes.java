// Stands in for the app's web API: the paths of the replacement server for tests and the app's start.
package portal;

import static portal.PortalServer.count;
import static portal.PortalServer.find;
import static portal.PortalServer.insert;
import static portal.PortalServer.newestFirst;
import static portal.PortalServer.num;
import static portal.PortalServer.png;
import static portal.PortalServer.table;
import static portal.PortalServer.where;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import portal.PortalServer.Reply;
import portal.PortalServer.Req;

/**
 * Answers each path of the app's web API (shared/endpoints.md, section numbers below) from the
 * tables of {@link PortalServer}. Paths that share a store read and write the same table.
 */
final class Routes {

    static final String P2 = "/apps/webApi/portal2/index.php/";
    static final String LOGIN = "/apps/webApi/portal/index.php/login";
    static final String[] PROFILE = {"id", "user_id", "title", "firstname", "lastname", "email", "picture_id",
            "designation", "gender", "dob", "mobile", "yookos_id", "country", "marital_status",
            "wedding_anniversary", "lwcard_number"};

    private Routes() {
    }

    static Reply route(Req r) {
        String p = r.path;
        switch (p) {
            // §1 category feeds: six paths, one store of posts
            case "/apps/webApi/feedapi2/index.php/json":
            case "/apps/webApi/feed2/index.php/json":
            case "/apps/webApi/feed2/index.php/jsonce":
            case "/apps/webApi/feed/index.php/json":
            case P2 + "jsonce":
                return feed(r.p("cat_code"));
            case "/apps/webApi/feed2/index.php/jsonce/new_estore_a": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> k : newestFirst(table("packages"))) {
                    Map<String, String> m = new HashMap<>(k);
                    m.put("Description", k.get("description"));
                    out.add(m);
                }
                return q(out, "id", "title", "Description", "price", "package_art");
            }
            // §2 comments on feed posts
            case P2 + "json/comment":
                return q(withUsers(where("comments", "post_id", r.p("post_id"))),
                        "title", "firstname", "lastname", "content", "create_date", "create_time", "picture_id");
            case P2 + "json2/insetcomment":
                insert("comments", pick(r, "post_id", "user_id", "content"));
                return respond("Your comment was posted");
            // §3 wall: 15 posts a page from startindex, comments from jsonwall (no 2)
            case P2 + "jsonwall2": {
                List<Map<String, String>> all = withUsers(newestFirst(table("wall")));
                int from = Math.min(num(r.p("startindex")), all.size());
                List<Map<String, String>> page = all.subList(from, Math.min(from + 15, all.size()));
                for (Map<String, String> m : page) {
                    m.put("msg_id", m.get("id"));
                    m.put("created", m.get("create_date") + " " + m.get("create_time"));
                    m.put("comments_count", String.valueOf(count("wallcomments", "msg_id", m.get("id"))));
                }
                return q(page, "msg_id", "title", "firstname", "lastname", "message", "picture_id", "created",
                        "comments_count");
            }
            case P2 + "jsonwall2/postwall":
                insert("wall", kv("user_id", r.p("user_id"), "message", r.p("comment")));
                return respond("Your post was shared");
            case P2 + "jsonwall/get_comment":
            case P2 + "jsonwall2/get_comment":
                return q(withUsers(where("wallcomments", "msg_id", r.p("msg_id"))),
                        "title", "firstname", "lastname", "comments", "picture_id");
            case P2 + "jsonwall/postcomment":
                insert("wallcomments", kv("msg_id", r.p("msg_id"), "user_id", r.p("user_id"), "comments", r.p("comment")));
                return respond("Your comment was posted");
            // §4 birthdays: the members' dates of birth, in calendar order, and their greetings
            case "/apps/webApi/cepfonline/index.php/login/birthday": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> u : table("users")) {
                    if (u.getOrDefault("dob", "").matches("\\d{4}-\\d{2}-\\d{2}")) {
                        Map<String, String> m = new HashMap<>(u);
                        m.put("user_id", u.get("id"));
                        out.add(m);
                    }
                }
                out.sort((a, b) -> a.get("dob").substring(5).compareTo(b.get("dob").substring(5)));
                return q(out, "title", "firstname", "lastname", "picture_id", "user_id", "dob", "church");
            }
            case P2 + "json/bcomment_e":
                return q(withUsers(where("greetings", "user_id", r.p("user_id")), "from_id"),
                        "title", "firstname", "lastname", "content", "create_date", "create_time");
            case P2 + "json/birthdaycommeninsert_e":
                insert("greetings", kv("user_id", r.p("puser_id"), "from_id", r.p("user_id"), "content", r.p("content")));
                return respond("Your greeting was posted");
            // §5 discussion board: categories listed 9..1, posts per category, comments
            case P2 + "jsonce/dboard_cart":
                return q(newestFirst(table("dcategories")), "category_name", "id");
            case P2 + "jsonce/dboard": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> d : newestFirst(where("dposts", "category_id", r.p("cat_code")))) {
                    Map<String, String> m = new HashMap<>(d);
                    Map<String, String> u = find("users", "id", d.get("user_id"));
                    for (String k : new String[] {"firstname", "lastname", "title"}) {
                        m.put("zalvirio_user_" + k, u == null ? "" : u.get(k));
                    }
                    out.add(m);
                }
                return q(out, "id", "title", "content", "create_date", "zalvirio_user_firstname",
                        "zalvirio_user_lastname", "zalvirio_user_title");
            }
            case P2 + "jsonce/dboard_comment":
                return q(withUsers(where("dcomments", "post_id", r.p("post_id"))),
                        "title", "firstname", "lastname", "content", "email");
            case P2 + "jsonce/dboard_insetcomment":
                insert("dcomments", pick(r, "post_id", "user_id", "content"));
                return respond("Your comment was posted");
            case P2 + "jsonce/insetnboarddboard_post":
                insert("dposts", pick(r, "category_id", "user_id", "title", "content"));
                return respond("Your discussion was started");
            case "/V2/apps/profile/index.php":
                return profilePic(r);
            // §6 notice board
            case P2 + "json/insetnboard_post":
                insert("notices", pick(r, "user_id", "email", "title", "content"));
                return respond("Your notice was posted");
            case P2 + "json/nboard": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> n : newestFirst(table("notices"))) {
                    Map<String, String> u = find("users", "email", n.get("email"));
                    u = u != null ? u : find("users", "id", n.get("user_id"));
                    Map<String, String> m = u == null ? new HashMap<>() : new HashMap<>(u);
                    m.putAll(n);
                    out.add(m);
                }
                return q(out, "title", "firstname", "lastname", "create_date", "create_time", "content", "id");
            }
            case P2 + "json/nboardcomment":
                return q(where("ncomments", "nboard_post_id", r.p("nboard_post_id")),
                        "title", "firstname", "lastname", "content", "create_date", "create_time");
            case P2 + "json/insetnboard": {
                // the app sends the notice's title; the commenter's title is the member's own
                Map<String, String> c = pick(r, "content", "email", "firstname", "lastname");
                Map<String, String> u = find("users", "email", r.p("email"));
                c.put("title", u == null ? "" : u.get("title"));
                c.put("nboard_post_id", r.p("post_id"));
                insert("ncomments", c);
                return respond("Your comment was posted");
            }
            // §7 e-store: packages, their files, purchases
            case P2 + "json/estore":
                return q(where("pfiles", "package_id", r.p("package_id")),
                        "title", "value", "file_type", "id", "folder_name", "size", "price");
            case P2 + "jsonce/packages_post": {
                List<Map<String, String>> files = where("pfiles", "package_id", r.p("package_id"));
                Map<String, Object> reply = obj("Respond", files.size() + " files", "query", rows(files,
                        "folder_name", "title", "size", "file_type"));
                return Reply.json(reply);
            }
            case "/app_gcm/update_purchase.php": {
                if (r.p("action").equals("updatepurchaseid")) {
                    for (String id : r.p("purchaseitem").split(",")) {
                        if (!id.trim().isEmpty()) {
                            insert("purchases", kv("user_id", r.p("userid"), "package_id", id.trim()));
                        }
                    }
                }
                List<String> ids = new ArrayList<>();
                for (Map<String, String> b : where("purchases", "user_id", r.p("userid"))) {
                    ids.add(b.get("package_id"));
                }
                return Reply.json(Arrays.asList(obj("purchase_item", String.join(",", ids))));
            }
            case "/apps/webApi/storeapi/index.php/jsonce/packages_transactions": {
                List<Map<String, String>> out = new ArrayList<>();
                Map<String, String> u = find("users", "email", r.p("email"));
                for (Map<String, String> b : u == null ? PortalServer.none() : where("purchases", "user_id", u.get("id"))) {
                    Map<String, String> k = find("packages", "id", b.get("package_id"));
                    if (k != null) {
                        out.add(k);
                    }
                }
                return q(out, "id", "title", "price", "description", "package_art", "media_type");
            }
            // §8 download centre
            case "/download_center/video.php":
            case "/download_center/audio.php":
            case "/download_center/duc.php":
                return q(where("dlfiles", "list", p.substring(17, p.length() - 4)),
                        "id", "title", "folder_name", "size", "file_type");
            // §9 blogs (cat 8 and 10 of the feed store) and "Did you know" (cat 6)
            case "/leadersblog":
                return blog(r, "8");
            case "/vblog":
                return blog(r, "10");
            case "/features/dyk":
                return Reply.json(obj("posts", rows(newestFirst(where("posts", "cat_code", "6")), "title", "content")));
            // §10 home, push, apps
            case "/pix.php": {
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> x : table("pix")) {
                    out.add(kv("pix", "http://" + r.host + "/pix/" + x.get("file")));
                }
                return q(out, "pix");
            }
            case "/GCM/api.php": {
                Map<String, String> d = pick(r, "deviceid", "imei", "userid", "name");
                Map<String, String> old = r.p("imei").isEmpty() ? null : find("devices", "imei", r.p("imei"));
                if (old != null) {
                    old.putAll(d);
                } else {
                    insert("devices", d);
                }
                return respond("Device registered");
            }
            case "/GCM/send_message.php": {
                // the whole message is the action value, '&' and all
                int at = r.rawQuery.indexOf("action=");
                String message = at < 0 ? "" : PortalServer.decode(r.rawQuery.substring(at + 7));
                insert("messages", kv("message", message));
                return respond("Message sent to " + table("devices").size() + " devices");
            }
            case P2 + "json/Minapp":
                return q(table("apps"), "Name", "Description", "Androidlink");
            // §11 conference: expectations (one store for both lists); sections below
            case P2 + "json/expectation_iclcv":
            case P2 + "json/expectation_prcv":
                return q(withUsers(table("expectations")), "title", "firstname", "lastname", "comment", "picture_id");
            case P2 + "json/expectation_prc_insert":
                insert("expectations", pick(r, "user_id", "comment"));
                return respond("Your expectation was shared");
            // §12 login and profile
            case LOGIN: {
                Map<String, String> u = find("users", "email", r.p("username"));
                StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>");
                if (u != null && u.get("password").equals(r.p("password"))) {
                    x.append("<item><id>").append(u.get("id")).append("</id><user_id>").append(u.get("id"))
                            .append("</user_id></item>");
                }
                return Reply.text(200, "text/xml; charset=utf-8", x.append("</items>").toString());
            }
            case LOGIN + "/profile2": {
                Map<String, String> u = find("users", "id", r.p("user_id"));
                List<Map<String, String>> out = new ArrayList<>();
                if (u != null) {
                    out.add(new HashMap<>(u));
                    out.get(0).put("user_id", u.get("id"));
                }
                return q(out, PROFILE);
            }
            case LOGIN + "/forgotpw":
                return respond(find("users", "email", r.p("email")) == null
                        ? "Your Email is incorrect please check and try again"
                        : "Your password has been sent to " + r.p("email"));
            case LOGIN + "/proupdate":
                return proupdate(r);
            case LOGIN + "/changepw": {
                Map<String, String> u = r.p("user_id").isEmpty() ? find("users", "email", r.p("email"))
                        : find("users", "id", r.p("user_id"));
                if (u == null || !u.get("password").equals(r.p("oldpassword"))) {
                    return respond("Your old password is incorrect");
                }
                u.put("password", r.p("newpassword"));
                return respond("Your password was changed");
            }
            // §13 registry (over https)
            case "/api.php":
                return registry(r);
            // §14 plain pages
            case "/":
                return page("Hotel information", sectionHtml("hotel"));
            case "/iclc2017/gallery2.php": {
                StringBuilder b = new StringBuilder();
                for (Map<String, String> x : table("pix")) {
                    b.append("<img src=\"/pix/").append(x.get("file")).append("\" alt=\"").append(x.get("file")).append("\">");
                }
                return page("ICLC 2017 gallery", b.toString());
            }
            case "/live": {
                List<Map<String, String>> videos = where("dlfiles", "list", "video");
                String src = videos.isEmpty() ? "" : "/mobilemessages/video/" + videos.get(0).get("folder_name");
                return page("Live service", "<video controls autoplay src=\"" + src + "\"></video><p>Live now</p>");
            }
            default:
                break;
        }
        String last = p.substring(p.lastIndexOf('/') + 1);
        if (p.startsWith("/V2/apps/profile/profile_pics/")) {
            return picture(last);
        }
        if (p.startsWith("/V2/apps/stores/demos/") || p.startsWith("/apps/webApi/storeapi/images/")
                || p.startsWith("/pix/")) {
            return new Reply(200, "image/png", png(last));
        }
        if (p.startsWith(P2 + "json/") && !where("prc", "section", last).isEmpty()) {
            return q(where("prc", "section", last), "title", "body", "content", "etime");
        }
        return file(r, last);
    }

    // ---- answers that take more than a few lines

    static Reply feed(String cat) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> post : newestFirst(where("posts", "cat_code", cat))) {
            Map<String, String> m = new HashMap<>(post);
            m.put("comment", String.valueOf(count("comments", "post_id", post.get("id"))));
            out.add(m);
        }
        return q(out, "id", "title", "content", "create_time", "comment");
    }

    /** WordPress JSON style: the post list, or with p one post and its comments. */
    static Reply blog(Req r, String cat) {
        List<Object> posts = new ArrayList<>();
        for (Map<String, String> post : newestFirst(where("posts", "cat_code", cat))) {
            List<Object> comments = new ArrayList<>();
            for (Map<String, String> c : withUsers(where("comments", "post_id", post.get("id")))) {
                comments.add(obj("name", c.getOrDefault("firstname", "") + " " + c.getOrDefault("lastname", ""),
                        "content", c.get("content"), "date", c.get("create_date") + " " + c.get("create_time")));
            }
            Map<String, String> author = find("users", "id", post.get("user_id"));
            String text = post.get("content").replaceAll("<[^>]*>", "");
            Map<String, Object> m = obj("id", post.get("id"), "title", post.get("title"),
                    "excerpt", "<p>" + (text.length() > 100 ? text.substring(0, 100) + "..." : text)
                            + "<br /><a href=\"?p=" + post.get("id") + "\">Continue reading</a></p>", "content", post.get("content"),
                    "date", post.get("create_time"), "author", obj("name", author == null ? "Portal"
                            : author.get("firstname") + " " + author.get("lastname")), "comments", comments);
            if (post.get("id").equals(r.p("p"))) {
                return Reply.json(obj("post", m));
            }
            posts.add(m);
        }
        return r.p("p").isEmpty() ? Reply.json(obj("posts", posts)) : Reply.text(404, "text/plain", "no such post");
    }

    static Reply proupdate(Req r) {
        Map<String, String> u = find("users", "id", r.p("user_id"));
        if (u == null) {
            return respond("Your update failed, please sign in again");
        }
        int year = num(r.p("byear"));
        if (year > 0) {
            u.put("dob", String.format("%04d-%02d-%02d", year, num(r.p("bmonth")) + 1, num(r.p("bday"))));
        }
        code(u, "gender", r.p("gender"), "mf");
        code(u, "marital_status", r.p("marital_status"), "ms");
        for (String k : new String[] {"email_alt", "mobile_alt", "mobile_alt2", "country", "yookos_id",
                "lwcard_number", "lwcard_type"}) {
            if (!r.p(k).isEmpty()) {
                u.put(k, r.p(k));
            }
        }
        return respond("Your update was successfull");
    }

    /** Stores "Male"/"Female", "Married"/"Single" as the one-letter codes profile2 gives. */
    private static void code(Map<String, String> u, String key, String value, String codes) {
        String c = value.isEmpty() ? "" : value.substring(0, 1).toLowerCase();
        if (!c.isEmpty() && codes.contains(c)) {
            u.put(key, c);
        }
    }

    /** updateProfilePic stores the uploaded picture under the user's picture_id; showPics shows it. */
    static Reply profilePic(Req r) {
        Map<String, String> u = find("users", "email", r.p(r.p("r").equals("site/updateProfilePic") ? "email" : "q"));
        if (r.p("r").equals("site/updateProfilePic")) {
            if (u == null) {
                return respond("Your Email is incorrect please check and try again");
            }
            if (u.getOrDefault("picture_id", "").isEmpty()) {
                u.put("picture_id", r.p("filename"));
            }
            table("pictures").removeAll(where("pictures", "picture_id", u.get("picture_id")));
            insert("pictures", kv("picture_id", u.get("picture_id"), "data", r.p("profile_pic")));
            return respond("Your picture was updated");
        }
        return u == null ? new Reply(200, "image/png", png(r.p("q"))) : picture(u.get("picture_id"));
    }

    static Reply picture(String id) {
        Map<String, String> pic = find("pictures", "picture_id", id);
        if (pic != null) {
            try {
                return new Reply(200, "image/png", Base64.getMimeDecoder().decode(pic.get("data")));
            } catch (IllegalArgumentException e) {
                // not base64: show the drawn picture
            }
        }
        return new Reply(200, "image/png", png(id));
    }

    static Reply registry(Req r) {
        if (r.p("action").equals("putReg")) {
            Map<String, String> reg = insert("registrations", pick(r, "name", "email", "child1Name", "child2Name",
                    "child3Name", "child1DateofBirth", "child2DateofBirth", "child3DateofBirth"));
            return Reply.json(obj("success", 1, "userkey", reg.get("id"), "Respond", "Registered " + reg.get("name")));
        }
        if (r.p("action").equals("putEntry")) {
            if (find("registrations", "id", r.p("userkey")) == null) {
                return Reply.json(obj("success", 0, "Respond", "Unknown user key"));
            }
            Map<String, String> e = insert("entries", pick(r, "userkey", "image", "sound", "child", "imagename"));
            return Reply.json(obj("success", 1, "entry_id", e.get("id"), "userkey", e.get("userkey"),
                    "Respond", "Entry stored"));
        }
        return Reply.json(obj("success", 0, "Respond", "Unknown action"));
    }

    /** A stored file (package file or download-centre file) by name: bytes of its size in MB. */
    static Reply file(Req r, String name) {
        Map<String, String> f = find("pfiles", "folder_name", name);
        f = f != null ? f : find("dlfiles", "folder_name", name);
        if (f == null) {
            return Reply.text(404, "text/plain", "Not found: " + r.path);
        }
        double mb;
        try {
            mb = Double.parseDouble(f.get("size"));
        } catch (RuntimeException e) {
            mb = 0.002;
        }
        byte[] all = new byte[(int) Math.max(1, Math.round(mb * 1048576))];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) (i * 31 + name.length());
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("mp3") ? "audio/mpeg" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("pdf") ? "application/pdf" : "application/octet-stream";
        String range = r.header("Range");
        // Only the start of a bytes=N- or bytes=N-M range is read and the end is ignored, so a
        // part reply always runs to the last byte; an HTTP server that honours a range with an end
        // sends only the bytes from N to M.
        int from = range != null && range.matches("bytes=\\d+-\\d*") ? num(range.substring(6, range.indexOf('-'))) : 0;
        if (from > 0 && from < all.length) {
            Reply part = new Reply(206, type, Arrays.copyOfRange(all, from, all.length));
            part.headers.put("Content-Range", Arrays.asList("bytes " + from + "-" + (all.length - 1) + "/" + all.length));
            return part;
        }
        return new Reply(200, type, all);
    }

    // ---- helpers

    static Reply respond(String text) {
        return Reply.json(obj("Respond", text));
    }

    static Reply q(List<Map<String, String>> rows, String... keys) {
        return Reply.json(obj("query", rows(rows, keys)));
    }

    static List<Object> rows(List<Map<String, String>> rows, String... keys) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : keys) {
                m.put(k, row.getOrDefault(k, ""));
            }
            out.add(m);
        }
        return out;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, String> kv(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, String> pick(Req r, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, r.p(k));
        }
        return m;
    }

    /** Copies of the rows, each with the fields of the user its user_id (or other key) names. */
    static List<Map<String, String>> withUsers(List<Map<String, String>> rows) {
        return withUsers(rows, "user_id");
    }

    static List<Map<String, String>> withUsers(List<Map<String, String>> rows, String userKey) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, String> u = find("users", "id", row.get(userKey));
            Map<String, String> m = u == null ? new HashMap<>() : new HashMap<>(u);
            m.putAll(row);
            out.add(m);
        }
        return out;
    }

    static String sectionHtml(String section) {
        StringBuilder b = new StringBuilder();
        for (Map<String, String> s : where("prc", "section", section)) {
            b.append("<h2>").append(s.get("title")).append("</h2><p>").append(s.get("body")).append("</p>");
        }
        return b.toString();
    }

    static Reply page(String title, String body) {
        return Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }
}
