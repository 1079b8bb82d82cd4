/* Stand-in for the maker's JSON API (/syservice/<group>/<name>), answering from StandInServer's state. */
package com.solrino.syun.host;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StandInApi {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private final StandInServer s;

    StandInApi(StandInServer s) {
        this.s = s;
    }

    Object handle(String ep, StandInServer.Req r) throws JSONException {
        String u = uid(r);
        switch (ep) {
            case "common/getserver": return getServer();
            case "common/get_code": return getCode(r.p("type"), r.p("user"));
            case "common/new_user": return newUser(r.p("user"), r.p("pass"), r.p("code"));
            case "common/reset_pass": return resetPass(r.p("user"), r.p("pass"), r.p("code"));
            case "common/authorize": return authorize(r);
            case "common/upload_log": {
                for (String f : r.files.keySet())
                    arr(s.st, "logs").put(new JSONObject().put("uid", u).put("name", r.fileNames.get(f)).put("size", r.files.get(f).length).put("time", now()));
                return ret("1");
            }
            case "common/check_third_party": {
                JSONObject x = userByThird(r.p("third_party_type"), r.p("third_party_account"));
                return x == null ? ret("0") : ret("1").put("customer_code", x.optString("code"));
            }
            case "user/get_user_info": {
                JSONObject x = userById(u);
                if (x == null) return ret("-1");
                return ret("1").put("customer_id", x.optString("id")).put("customer_mobile", x.optString("mobile"))
                        .put("customer_nickname", x.optString("nick")).put("customer_sex", x.optString("sex", "0"))
                        .put("customer_code", x.optString("code")).put("ico_url", x.optString("ico"));
            }
            case "user/set_user_info": {
                JSONObject x = userById(u);
                if (x == null) return ret("-1");
                if (!r.p("nickname").isEmpty()) x.put("nick", r.p("nickname"));
                String path = save(r, "upload/head/" + u + "_" + newId());
                if (path != null) x.put("ico", path);
                return ret("1").put("ico_url", x.optString("ico"));
            }
            case "user/set_third_party": return setThirdParty(r);
            case "user/binding_mobile": {
                JSONObject x = userById(u);
                if (x == null) return ret("-1");
                String m = r.p("mobile");
                if (m.isEmpty() || r.p("code").isEmpty()) return ret("-3");
                if (!useCode("3", m, r.p("code"))) return ret("-2");
                x.put("mobile", "0".equals(r.p("binding")) ? "" : m);
                return ret("1");
            }
            case "user/get_bindings": {
                JSONObject x = userById(u);
                if (x == null) return ret("-1");
                JSONObject t = obj(x, "third");
                String wx = t.optString("1").isEmpty() ? "0" : "1";
                return ret("1").put("winxin", wx).put("weixin", wx).put("qq", t.optString("2").isEmpty() ? "0" : "1")
                        .put("weibo", t.optString("3").isEmpty() ? "0" : "1")
                        .put("mobile", x.optString("mobile").isEmpty() ? "0" : x.optString("mobile"));
            }
            case "device/get_device_list": return paged(deviceList(u, r.p("type")), r.page(), 10, u);
            case "device/get_device_info": {
                JSONObject d = dev(r.p("device_id"));
                if (d == null) return StandInServer.Resp.json(404, ret("0").put("error", "no such device"));
                markRead(u, "3", d.optString("id"));
                d.put("clicks", d.optInt("clicks") + 1);
                return devJson(d, u);
            }
            case "device/add_device": return addDevice(u, r.p("uuid"), r.p("key"));
            case "device/del_device": {
                JSONObject d = dev(r.p("device_id"));
                if (d == null) return ret("-1");
                if (u.equals(d.optString("owner"))) {
                    d.put("owner", "").put("share", 0).put("to", new JSONArray()).put("ico", "");
                    List<JSONObject> keep = new ArrayList<JSONObject>();
                    for (JSONObject a : list("alarms")) if (!a.optString("dev").equals(d.optString("id"))) keep.add(a);
                    s.st.put("alarms", new JSONArray(keep));
                    return ret("1");
                }
                return del(arr(d, "to"), u) ? ret("1") : ret("-1");
            }
            case "device/modify_device_name": {
                JSONObject d = own(u, r);
                if (d == null || r.p("device_name").isEmpty()) return ret("-1");
                d.put("name", r.p("device_name"));
                return ret("1");
            }
            case "device/get_device_alarm_set": {
                JSONObject d = dev(r.p("device_id"));
                if (d == null) return ret("0");
                JSONObject a = set(d, "alarm");
                return ret("1").put("alarm_status", a.optString("status")).put("alarm_start_time", a.optString("start"))
                        .put("alarm_stop_time", a.optString("stop"));
            }
            case "device/set_device_alarm": {
                JSONObject d = own(u, r);
                if (d == null || !r.p("alarm_status").matches("[123]")) return ret("-1");
                set(d, "alarm").put("status", r.p("alarm_status")).put("start", r.p("alarm_start_time")).put("stop", r.p("alarm_stop_time"));
                return ret("1");
            }
            case "device/get_device_record_set": {
                JSONObject d = dev(r.p("device_id"));
                if (d == null) return ret("0").put("record_status_cloud", "1");
                JSONObject a = set(d, "rec");
                return ret("1").put("record_status_cloud", a.optString("status")).put("record_start_time_cloud", a.optString("start"))
                        .put("record_stop_time_cloud", a.optString("stop"));
            }
            case "device/set_device_record": {
                JSONObject d = own(u, r);
                if (d == null || !r.p("record_status_cloud").matches("[123]")) return ret("-1");
                set(d, "rec").put("status", r.p("record_status_cloud")).put("start", r.p("record_start_time_cloud"))
                        .put("stop", r.p("record_stop_time_cloud"));
                return ret("1");
            }
            case "device/get_device_introduce": {
                JSONObject d = dev(r.p("device_id"));
                String c = d == null ? "" : d.optString("intro");
                return ret("1").put("content", c.isEmpty() ? "尚云在线" : c);
            }
            case "device/add_myfavi":
            case "device/del_myfavi": {
                JSONObject d = dev(r.p("device_id"));
                if (d == null || u.isEmpty()) return ret("-1");
                boolean changed = ep.endsWith("add_myfavi") ? add(arr(d, "fav"), u) : del(arr(d, "fav"), u);
                return ret(changed ? "1" : "0");
            }
            case "device/dev_click_good": {
                JSONObject d = dev(r.p("device_id"));
                if (d == null || u.isEmpty() || !add(arr(d, "goods"), u)) return ret("0");
                d.put("good_count", d.optInt("good_count") + 1);
                return ret("1").put("good_count", String.valueOf(d.optInt("good_count")));
            }
            case "device/get_device_play_power": {
                JSONObject d = dev(r.p("device_id"));
                return ret(d != null && visible(d, u) ? "1" : "0");
            }
            case "device/get_ifupload_cam_icon": {
                JSONObject d = dev(r.p("device_id"));
                return ret(d != null && d.optString("ico").isEmpty() ? "1" : "0");
            }
            case "device/upload_cam_icon": {
                JSONObject d = dev(r.p("device_id"));
                String path = d == null ? null : save(r, "upload/cam/" + d.optString("id") + "_" + newId());
                if (path == null) return ret("-1");
                d.put("ico", path).put("ico_time", now());
                return ret("1").put("cam_ico_url", path);
            }
            case "device/check_device_update": {
                JSONObject fw = obj(s.st, "fw");
                boolean up = num(r.p("device_ver")) < num(fw.optString("ver"));
                return ret("1").put("update", up ? 1 : 0).put("ver", fw.optString("ver"))
                        .put("url", StandInServer.BASE + "/files/fw-" + fw.optString("ver") + ".bin")
                        .put("content", fw.optString("content")).put("mustupdate", up ? fw.optInt("mustupdate") : 0);
            }
            case "share/get_device_share_state": {
                JSONObject d = dev(r.p("device_id"));
                if (d == null) return ret("0");
                return ret("1").put("device_id", num(d.optString("id"))).put("share_mode", d.optInt("share"))
                        .put("type", d.optInt("ptype")).put("introduce", d.optString("intro"))
                        .put("share_start_time", d.optString("st")).put("share_stop_time", d.optString("et"));
            }
            case "share/share_device_to_one_friend":
            case "share/del_share_one_friend": {
                JSONObject d = own(u, r);
                String f = r.p("friend");
                if (d == null || userById(f) == null) return ret("-1");
                if (ep.endsWith("to_one_friend")) {
                    add(arr(d, "to"), f);
                    d.put("share", d.optInt("share") | 1);
                } else {
                    del(arr(d, "to"), f);
                }
                return ret("1");
            }
            case "share/get_device_friend": {
                JSONObject d = dev(r.p("device_id"));
                JSONArray out = new JSONArray();
                JSONObject owner = d == null ? null : userById(d.optString("owner"));
                if (owner != null)
                    for (String f : strings(arr(owner, "friends")))
                        if (userById(f) != null) out.put(friendJson(userById(f), in(arr(d, "to"), f)));
                return out;
            }
            case "share/set_device_share_friend": {
                JSONObject d = own(u, r);
                if (d == null) return ret("-1");
                d.put("share", "1".equals(r.p("share")) ? d.optInt("share") | 1 : d.optInt("share") & ~1);
                return ret("1");
            }
            case "share/get_public_type": return arr(s.st, "types");
            case "share/set_device_share_public": {
                JSONObject d = own(u, r);
                if (d == null) return ret("-1");
                if ("1".equals(r.p("share"))) {
                    d.put("share", d.optInt("share") | 2).put("ptype", num(r.p("type"))).put("intro", r.p("introduce"))
                            .put("st", r.p("share_start_time")).put("et", r.p("share_stop_time"));
                } else {
                    d.put("share", d.optInt("share") & ~2);
                }
                return ret("1");
            }
            case "friends/search_friends": {
                JSONArray out = new JSONArray();
                String phone = r.p("phone");
                JSONObject me = userById(u);
                for (JSONObject x : list("users"))
                    if (!phone.isEmpty() && (phone.equals(x.optString("mobile")) || phone.equals(x.optString("code"))))
                        out.put(friendJson(x, me != null && in(arr(me, "friends"), x.optString("id"))));
                return out;
            }
            case "friends/add_friend":
            case "friends/delete_friend": {
                JSONObject me = userById(u), f = userById(r.p("friend"));
                if (me == null || f == null) return ret("-1");
                if (me == f) return ret("-2");
                if (ep.endsWith("add_friend")) {
                    add(arr(me, "friends"), f.optString("id"));
                    add(arr(f, "friends"), u);
                } else {
                    del(arr(me, "friends"), f.optString("id"));
                    del(arr(f, "friends"), u);
                }
                return ret("1");
            }
            case "message/get_new_message_state": {
                for (List<JSONObject> g : groups(u).values()) if (unread(g, u) > 0) return ret("1");
                for (JSONObject a : alarms(u)) if ("1".equals(a.optString("isnew"))) return ret("1");
                return ret("0");
            }
            case "message/get_message_list_all": {
                JSONArray out = new JSONArray();
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (Map.Entry<String, List<JSONObject>> e : groups(u).entrySet()) rows.add(latest(e.getKey(), e.getValue(), u));
                Collections.sort(rows, (a, b) -> b.optString("update_time").compareTo(a.optString("update_time")));
                for (JSONObject o : rows) out.put(o);
                return out;
            }
            case "message/get_public_message_list": {
                String type = r.p("type"), key = r.p("device_id");
                List<JSONObject> g = groups(u).get(type + "|" + key);
                if (g == null) g = new ArrayList<JSONObject>();
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject m : g) {
                    JSONObject d = dev(m.optString("key"));
                    items.add(new JSONObject().put("id", m.optString("id")).put("title", m.optString("title"))
                            .put("device_id", d == null ? "" : d.optString("id")).put("device_name", d == null ? "" : d.optString("name"))
                            .put("first_pic_url", m.optString("pic")).put("introduce", m.optString("intro"))
                            .put("update_time", abs(m.optString("t"))).put("ico_url", groupIco(type, key)));
                }
                JSONObject out = paged(items, r.page(), 10, null);
                markRead(u, type, key);
                return out;
            }
            case "alarm/get_alarm_record": {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject a : alarms(u)) {
                    LocalDateTime t = LocalDateTime.parse(abs(a.optString("t")), TS);
                    items.add(new JSONObject().put("device_alarm_id", a.optString("id")).put("device_id", a.optString("dev"))
                            .put("alarm_type", a.optString("type", "1")).put("pic_url", a.optString("pic"))
                            .put("date", t.toLocalDate().toString()).put("week", String.valueOf(t.getDayOfWeek().getValue() % 7 + 1))
                            .put("isnew", a.optString("isnew", "0")).put("time", t.format(HMS))
                            .put("device_name", dev(a.optString("dev")).optString("name")));
                }
                return paged(items, r.page(), 10, null);
            }
            case "alarm/set_alarm_state":
            case "alarm/delete_alarm": {
                List<String> ids = java.util.Arrays.asList(r.p("alarm_ids").split("\\|"));
                int n = 0;
                List<JSONObject> keep = new ArrayList<JSONObject>();
                List<JSONObject> mine = alarms(u);
                for (JSONObject a : list("alarms")) {
                    boolean hit = ids.contains(a.optString("id")) && mine.contains(a);
                    if (hit) n++;
                    if (hit && ep.endsWith("set_alarm_state")) a.put("isnew", r.p("isnew").isEmpty() ? "0" : r.p("isnew"));
                    if (!(hit && ep.endsWith("delete_alarm"))) keep.add(a);
                }
                s.st.put("alarms", new JSONArray(keep));
                return ret(n > 0 ? "1" : "-1");
            }
            case "other/check_update": {
                JSONObject app = obj(s.st, "app");
                boolean up = !app.optString("ver").equals(r.p("app_ver"));
                return ret("1").put("update", up ? 1 : 0).put("mustupdate", up ? app.optInt("mustupdate") : 0)
                        .put("ver", app.optString("ver")).put("url", StandInServer.BASE + "/files/syun.apk")
                        .put("content", app.optString("content"));
            }
            case "other/upload_client_info":
                arr(s.st, "clients").put(new JSONObject().put("uid", u).put("device_token", r.p("device_token"))
                        .put("client_ver", r.p("client_ver")).put("client_platform", r.p("client_platform")).put("time", now()));
                return ret("1");
            case "other/login_cancel":
                s.tokens.remove(r.p("token"));
                return ret("1");
            case "other/submit_feedback":
                if (r.p("feedback").isEmpty()) return ret("-1");
                arr(s.st, "feedback").put(new JSONObject().put("uid", u).put("feedback", r.p("feedback"))
                        .put("contact", r.p("contact")).put("time", now()));
                return ret("1");
            case "other/upload_share": {
                String guid = r.p("guid");
                if (guid.isEmpty()) return ret("-1");
                String path = save(r, "share/" + guid);
                if (path == null) path = "share/" + guid + ".png";
                arr(s.st, "shares").put(new JSONObject().put("guid", guid).put("dp_id", r.p("dp_id")).put("type", r.p("type"))
                        .put("content", r.p("content")).put("uid", u).put("pic_url", path).put("time", now()));
                return ret("1").put("pic_url", path);
            }
            case "publicnumber/find_public_by_id": {
                JSONObject p = pub(r.p("public_id"));
                return p == null ? ret("0") : pubJson(p, u);
            }
            case "publicnumber/get_public_devices": {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject d : list("devices")) if (d.optString("pub").equals(r.p("public_id"))) items.add(d);
                return paged(items, r.page(), 10, u);
            }
            case "publicnumber/focus_public": {
                JSONObject p = pub(r.p("public_id"));
                if (p == null || u.isEmpty()) return ret("-1");
                if ("0".equals(r.p("state"))) del(arr(p, "focus"), u);
                else add(arr(p, "focus"), u);
                return ret("1");
            }
            case "publicnumber/public_click_good": {
                JSONObject p = pub(r.p("public_id"));
                if (p == null || u.isEmpty() || !add(arr(p, "goods"), u)) return ret("0");
                p.put("good_count", p.optInt("good_count") + 1);
                return ret("1");
            }
            case "publicnumber/get_public_messages": {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject m : sorted(list("msgs")))
                    if ("4".equals(m.optString("type")) && m.optString("key").equals(r.p("public_id")))
                        items.add(new JSONObject().put("id", m.optString("id")).put("type", m.optString("sub", "1"))
                                .put("introduce", m.optString("intro")).put("title", m.optString("title"))
                                .put("publish_time", abs(m.optString("t"))).put("ico_url", m.optString("pic"))
                                .put("public_id", m.optString("key")));
                markRead(u, "4", r.p("public_id"));
                return paged(items, r.page(), 10, null);
            }
            case "publicnumber/get_focus_public_list": {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject p : list("pubs")) if (in(arr(p, "focus"), u)) items.add(pubJson(p, u));
                return paged(items, r.page(), 10, null);
            }
            case "review/get_device_review_list":
            case "review/get_public_review_list": {
                boolean pubList = ep.endsWith("public_review_list");
                String dv = r.p("device_id"), pid = r.p("public_id");
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject v : sorted(list("reviews"))) {
                    boolean hit = pubList ? v.optString("pub").equals(pid) && (dv.isEmpty() || dv.equals(v.optString("dev")))
                            : v.optString("dev").equals(dv);
                    if (hit) items.add(reviewJson(v));
                }
                int size = num(r.p("page_size")) > 0 ? num(r.p("page_size")) : 10;
                return paged(items, r.page(), size, null);
            }
            case "review/submit_device_review":
            case "review/submit_public_review": {
                String dv = r.p("device_id"), pid = r.p("public_id");
                JSONObject d = dev(dv);
                if (r.p("content").isEmpty() || u.isEmpty() || (d == null && pub(pid) == null)) return ret("-1");
                String id = newId();
                String snap = save(r, "upload/review/" + id);
                arr(s.st, "reviews").put(new JSONObject().put("id", id).put("father", r.p("father_id").isEmpty() ? "0" : r.p("father_id"))
                        .put("dev", d == null ? "" : dv).put("pub", d != null && pid.isEmpty() ? d.optString("pub") : pid)
                        .put("uid", u).put("content", r.p("content")).put("t", now()).put("ip", "127.0.0.1")
                        .put("platform", r.p("client_platform")).put("snap", snap == null ? "" : snap));
                return ret("1").put("id", id);
            }
            default:
                return null;
        }
    }


    private JSONObject getServer() throws JSONException {
        String b = StandInServer.BASE, h = b + "/one2/index.php/";
        return ret("1").put("uplink_svr", "link.cloudcam.example:" + StandInServer.PORT)
                .put("upload_url", b + "/interface/upload.php").put("picture_url", b + "/interface/")
                .put("public_camera_url", h + "Home/Index/index/userid/").put("public_search_url", h + "home/index/search/userid/")
                .put("protocol_url", b + "/interface/doc/protocol.html").put("message_detail_url", h + "Home/Message/detail/id/")
                .put("video_record_url", h + "Home/Record/index/id/").put("share_message_url", h + "home/External/share/code/")
                .put("help_url", h + "home/External/help.html").put("shop_url", h + "home/External/shop.html");
    }

    private JSONObject getCode(String type, String phone) throws JSONException {
        if (!phone.matches("\\d{11}")) return ret("-2");
        JSONObject x = userByAccount(phone);
        if ("1".equals(type) && x != null) return ret("-3");
        if ("2".equals(type) && x == null) return ret("-4");
        if ("3".equals(type) && x != null) return ret("-5");
        if (!type.matches("[123]")) return ret("-1");
        String code = String.format("%06d", s.random.nextInt(1000000));
        s.codes.put(type + ":" + phone, code);
        s.lastCodes.put(phone, code);
        s.lastSms = code;
        System.out.println("SMS to " + phone + ": " + code);
        return ret("1");
    }

    private boolean useCode(String type, String phone, String code) {
        if (code.isEmpty() || !code.equals(s.codes.get(type + ":" + phone))) return false;
        s.codes.remove(type + ":" + phone);
        return true;
    }

    private JSONObject newUser(String user, String pass, String code) throws JSONException {
        if (user.isEmpty() || pass.isEmpty()) return ret("-3");
        if (userByAccount(user) != null) return ret("-1");
        if (!useCode("1", user, code)) return ret("-2");
        JSONObject x = new JSONObject().put("id", newId()).put("code", user).put("pass", pass)
                .put("mobile", user.matches("\\d{11}") ? user : "").put("nick", user).put("sex", "0").put("ico", "")
                .put("third", new JSONObject()).put("friends", new JSONArray());
        arr(s.st, "users").put(x);
        return ret("1").put("customer_id", x.optString("id"));
    }

    private JSONObject resetPass(String user, String pass, String code) throws JSONException {
        if (user.isEmpty() || pass.isEmpty()) return ret("-3");
        JSONObject x = userByAccount(user);
        if (x == null) return ret("-4");
        if (!useCode("2", user, code)) return ret("-2");
        x.put("pass", pass);
        return ret("1");
    }

    private JSONObject authorize(StandInServer.Req r) throws JSONException {
        JSONObject x = "2".equals(r.p("type")) ? userByThird(r.p("third_party_type"), r.p("user")) : login(r.p("user"), r.p("pass"));
        if (x == null) return ret("-1");
        String token = Long.toHexString(s.random.nextLong()) + Long.toHexString(s.random.nextLong());
        s.tokens.put(token, x.optString("id"));
        return ret("1").put("token", token).put("customer_id", x.optString("id"));
    }

    private JSONObject setThirdParty(StandInServer.Req r) throws JSONException {
        String acct = r.p("third_party_account"), type = r.p("third_party_type");
        if (acct.isEmpty() || !type.matches("[123]")) return ret("-1");
        JSONObject x = login(r.p("local_account"), r.p("local_pass"));
        if (x == null) return ret("-2");
        JSONObject third = obj(x, "third");
        if ("0".equals(r.p("binding"))) {
            if (!acct.equals(third.optString(type))) return ret("-5");
            third.remove(type);
            return ret("1");
        }
        if (acct.equals(third.optString(type))) return ret("-3");
        if (userByThird(type, acct) != null) return ret("-4");
        third.put(type, acct);
        return ret("1");
    }

    JSONObject login(String user, String pass) {
        JSONObject x = userByAccount(user);
        return x != null && !pass.isEmpty() && pass.equals(x.optString("pass")) ? x : null;
    }


    private Object addDevice(String u, String uuid, String key) throws JSONException {
        if (userById(u) == null) return ret("-2");
        JSONObject d = devByUuid(uuid);
        if (d == null) return ret("0");
        if (!d.optString("key").equals(key)) return ret("-1");
        if (!d.optString("owner").isEmpty()) return ret("4");
        d.put("owner", u);
        return ret("3").put("device_id", num(d.optString("id")));
    }

    private List<JSONObject> deviceList(String u, String type) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        if (u.isEmpty()) return out;
        for (JSONObject d : list("devices")) {
            boolean mine = u.equals(d.optString("owner"));
            boolean shared = !mine && (d.optInt("share") & 1) != 0 && in(arr(d, "to"), u);
            boolean fav = in(arr(d, "fav"), u);
            if ("1".equals(type) ? mine : "2".equals(type) ? shared : "3".equals(type) ? fav : (mine || shared || fav)) out.add(d);
        }
        return out;
    }

    boolean visible(JSONObject d, String u) {
        return u.equals(d.optString("owner")) || (d.optInt("share") & 2) != 0 || !d.optString("pub").isEmpty()
                || ((d.optInt("share") & 1) != 0 && in(arr(d, "to"), u));
    }

    JSONObject devJson(JSONObject d, String u) throws JSONException {
        JSONObject o = userById(d.optString("owner"));
        return new JSONObject().put("id", d.optString("id")).put("name", d.optString("name")).put("channel_id", "0")
                .put("dev_sn", d.optString("uuid")).put("xp2p_mode", d.optString("xp2p", "0"))
                .put("share_mode", String.valueOf(d.optInt("share"))).put("online", String.valueOf(d.optInt("online")))
                .put("bookmark_count", String.valueOf(arr(d, "fav").length())).put("favi", in(arr(d, "fav"), u) ? "1" : "0")
                .put("click_count", String.valueOf(d.optInt("clicks"))).put("good_count", String.valueOf(d.optInt("good_count")))
                .put("device_owner_id", d.optString("owner")).put("device_model", d.optString("model", "1"))
                .put("cam_ico_url", d.optString("ico")).put("cam_ico_update_time", abs(d.optString("ico_time")))
                .put("longitude", d.optString("lng")).put("latitude", d.optString("lat"))
                .put("customer_nickname", o == null ? "" : o.optString("nick")).put("good", in(arr(d, "goods"), u) ? "1" : "0")
                .put("master_dev", u.equals(d.optString("owner")) ? 1 : 0).put("public_id", d.optString("pub"));
    }

    private JSONObject own(String u, StandInServer.Req r) {
        JSONObject d = dev(r.p("device_id"));
        return d != null && !u.isEmpty() && u.equals(d.optString("owner")) ? d : null;
    }

    private JSONObject set(JSONObject d, String k) throws JSONException {
        JSONObject o = obj(d, k);
        if (!o.has("status")) o.put("status", "1").put("start", "").put("stop", "");
        return o;
    }


    private Map<String, List<JSONObject>> groups(String u) {
        Map<String, List<JSONObject>> g = new LinkedHashMap<String, List<JSONObject>>();
        if (u.isEmpty()) return g;
        for (JSONObject m : sorted(list("msgs"))) {
            String to = m.optString("to", "*");
            if (!"*".equals(to) && !to.equals(u)) continue;
            String k = m.optString("type") + "|" + m.optString("key");
            if (!g.containsKey(k)) g.put(k, new ArrayList<JSONObject>());
            g.get(k).add(m);
        }
        return g;
    }

    private int unread(List<JSONObject> g, String u) {
        int n = 0;
        for (JSONObject m : g) if (!in(arr(m, "read"), u)) n++;
        return n;
    }

    private void markRead(String u, String type, String key) {
        if (u.isEmpty()) return;
        for (JSONObject m : list("msgs"))
            if (m.optString("type").equals(type) && m.optString("key").equals(key)) add(arr(m, "read"), u);
    }

    private JSONObject latest(String gk, List<JSONObject> g, String u) throws JSONException {
        JSONObject m = g.get(0);
        String type = m.optString("type"), key = m.optString("key"), name;
        JSONObject d = dev(key), p = pub(key);
        if ("4".equals(type)) name = p == null ? "公众号" : p.optString("public_name");
        else if ("1".equals(type)) name = "系统消息";
        else name = d == null ? "设备消息" : d.optString("name");
        return new JSONObject().put("id", "4".equals(type) ? key : m.optString("id")).put("type", type).put("name", name)
                .put("title", m.optString("title")).put("update_time", abs(m.optString("t"))).put("ico_url", groupIco(type, key))
                .put("count", String.valueOf(unread(g, u))).put("device_id", "4".equals(type) ? "" : key);
    }

    private String groupIco(String type, String key) {
        JSONObject d = dev(key), p = pub(key);
        if ("4".equals(type)) return p == null ? "" : p.optString("public_logo_url");
        if ("1".equals(type) || d == null) return "img/msg/system.png";
        return d.optString("ico").isEmpty() ? "img/cam/" + key + ".png" : d.optString("ico");
    }

    private List<JSONObject> alarms(String u) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : sorted(list("alarms"))) {
            JSONObject d = dev(a.optString("dev"));
            if (d != null && !u.isEmpty() && u.equals(d.optString("owner"))) out.add(a);
        }
        return out;
    }

    private List<JSONObject> sorted(List<JSONObject> l) {
        Collections.sort(l, (a, b) -> abs(b.optString("t")).compareTo(abs(a.optString("t"))));
        return l;
    }


    JSONObject pubJson(JSONObject p, String u) throws JSONException {
        JSONObject o = new JSONObject(p.toString());
        o.remove("focus");
        o.remove("goods");
        int n = 0;
        for (JSONObject d : list("devices")) if (d.optString("pub").equals(p.optString("public_id"))) n++;
        return o.put("device_count", n).put("focus_count", arr(p, "focus").length()).put("good_count", p.optInt("good_count"))
                .put("good", in(arr(p, "goods"), u) ? 1 : 0).put("focus", in(arr(p, "focus"), u) ? 1 : 0);
    }

    private JSONObject reviewJson(JSONObject v) throws JSONException {
        JSONObject x = userById(v.optString("uid")), d = dev(v.optString("dev"));
        JSONObject f = null;
        for (JSONObject o : list("reviews")) if (o.optString("id").equals(v.optString("father"))) f = userById(o.optString("uid"));
        return new JSONObject().put("id", v.optString("id")).put("father_id", v.optString("father", "0"))
                .put("public_id", v.optString("pub")).put("device_id", v.optString("dev")).put("device_name", d == null ? "" : d.optString("name"))
                .put("customer_id", v.optString("uid")).put("customer_nickname", x == null ? "" : x.optString("nick"))
                .put("customer_ico_url", x == null ? "" : x.optString("ico")).put("father_customer_id", f == null ? "" : f.optString("id"))
                .put("father_customer_nickname", f == null ? "" : f.optString("nick")).put("father_customer_ico_url", f == null ? "" : f.optString("ico"))
                .put("content", v.optString("content")).put("update_time", abs(v.optString("t"))).put("client_ip", v.optString("ip", "127.0.0.1"))
                .put("client_platform", v.optString("platform", "android")).put("snapshot_url", v.optString("snap"));
    }

    private JSONObject friendJson(JSONObject x, boolean state) throws JSONException {
        return new JSONObject().put("customer_id", x.optString("id")).put("customer_mobile", x.optString("mobile"))
                .put("customer_nickname", x.optString("nick")).put("ico_url", x.optString("ico")).put("state", state ? "1" : "0");
    }


    String uid(StandInServer.Req r) {
        String t = s.tokens.get(r.p("token"));
        if (t != null) return t;
        return userById(r.p("id")) != null ? r.p("id") : "";
    }

    private JSONObject paged(List<JSONObject> items, int page, int size, String devUser) throws JSONException {
        JSONArray l = new JSONArray();
        for (int i = (page - 1) * size; i < items.size() && i < page * size; i++)
            l.put(devUser == null ? items.get(i) : devJson(items.get(i), devUser));
        int pages = (items.size() + size - 1) / size;
        return new JSONObject().put("total_count", String.valueOf(items.size())).put("current_page", String.valueOf(page))
                .put("page_count", String.valueOf(pages)).put("list", l);
    }

    private String save(StandInServer.Req r, String base) {
        if (r.files.isEmpty()) return null;
        String key = r.files.keySet().iterator().next(), name = r.fileNames.get(key);
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String path = base + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg");
        s.files.put(path, r.files.get(key));
        return path;
    }

    static JSONObject ret(String code) throws JSONException {
        return new JSONObject().put("ret", code);
    }

    String now() {
        return LocalDateTime.now().format(TS);
    }

    static String abs(String t) {
        if (t == null || !t.matches("\\d+ \\d\\d:\\d\\d:\\d\\d")) return t == null ? "" : t;
        String[] p = t.split(" ");
        return LocalDate.now().minusDays(Integer.parseInt(p[0])) + " " + p[1];
    }

    String newId() {
        int n = s.st.optInt("next", 5000) + 1;
        try {
            s.st.put("next", n);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return String.valueOf(n);
    }

    static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    JSONArray arr(JSONObject o, String k) {
        JSONArray a = o.optJSONArray(k);
        if (a == null) {
            a = new JSONArray();
            try {
                o.put(k, a);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return a;
    }

    JSONObject obj(JSONObject o, String k) {
        JSONObject a = o.optJSONObject(k);
        if (a == null) {
            a = new JSONObject();
            try {
                o.put(k, a);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return a;
    }

    List<JSONObject> list(String k) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray a = arr(s.st, k);
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    static boolean in(JSONArray a, String v) {
        return strings(a).contains(v);
    }

    static boolean add(JSONArray a, String v) {
        if (in(a, v)) return false;
        a.put(v);
        return true;
    }

    static boolean del(JSONArray a, String v) {
        int i = strings(a).indexOf(v);
        if (i < 0) return false;
        a.remove(i);
        return true;
    }

    JSONObject userById(String id) {
        if (id == null || id.isEmpty()) return null;
        for (JSONObject x : list("users")) if (id.equals(x.optString("id"))) return x;
        return null;
    }

    JSONObject userByAccount(String a) {
        if (a == null || a.isEmpty()) return null;
        for (JSONObject x : list("users")) if (a.equals(x.optString("code")) || a.equals(x.optString("mobile"))) return x;
        return null;
    }

    JSONObject userByThird(String type, String acct) {
        if (acct == null || acct.isEmpty()) return null;
        for (JSONObject x : list("users")) if (acct.equals(obj(x, "third").optString(type))) return x;
        return null;
    }

    JSONObject dev(String id) {
        if (id == null || id.isEmpty()) return null;
        for (JSONObject d : list("devices")) if (id.equals(d.optString("id"))) return d;
        return null;
    }

    JSONObject devByUuid(String uuid) {
        if (uuid == null || uuid.isEmpty()) return null;
        for (JSONObject d : list("devices")) if (uuid.equalsIgnoreCase(d.optString("uuid"))) return d;
        return null;
    }

    JSONObject pub(String id) {
        if (id == null || id.isEmpty()) return null;
        for (JSONObject p : list("pubs")) if (id.equals(p.optString("public_id"))) return p;
        return null;
    }
}
