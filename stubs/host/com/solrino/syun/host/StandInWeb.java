/* Stand-in web pages, images and files of the maker's web server, and the link server (/link/*) the Jni shadow logs in against. */
package com.solrino.syun.host;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StandInWeb {
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String H = "/one2/index.php/";
    private final StandInServer s;

    StandInWeb(StandInServer s) {
        this.s = s;
    }

    private StandInApi api() {
        return s.api;
    }


    StandInServer.Resp page(String path, StandInServer.Req r) throws Exception {
        Matcher m;
        if ("/".equals(path) || "/index.html".equals(path))
            return html("尚云在线", "<p><a href='" + H + "home/External/help.html'>帮助</a> <a href='/interface/doc/protocol.html'>协议</a></p>");
        if (path.equalsIgnoreCase("/interface/doc/protocol.html"))
            return html("尚云在线用户协议", "<p>1. 本协议是您与尚云在线之间关于使用尚云视频服务的约定。</p>"
                    + "<p>2. 您应妥善保管帐号与密码，不得利用本服务传播违法内容。</p><p>3. 公开分享的视频将对所有用户可见。</p>");
        if (path.equalsIgnoreCase("/interface/upload.php")) {
            if (r.files.isEmpty()) return StandInServer.Resp.json(200, StandInApi.ret("-1"));
            String p = "upload/misc/" + api().newId() + ".jpg";
            s.files.put(p, r.files.values().iterator().next());
            return StandInServer.Resp.json(200, StandInApi.ret("1").put("pic_url", p));
        }
        if (path.startsWith("/interface/")) return image(path.substring("/interface/".length()));
        if ((m = match(path, "/files/(syun\\.apk|fw-[\\w.]+\\.bin)")) != null) {
            // An .apk is a ZIP archive, but here only the first two bytes carry the ZIP signature
            // and the rest are random bytes seeded by the file name, so a client that opens or
            // installs the downloaded package fails where a real package would unpack.
            byte[] b = new byte[m.group(1).endsWith(".apk") ? 6144 : 4096];
            new Random(m.group(1).hashCode()).nextBytes(b);
            b[0] = 'P';
            b[1] = 'K';
            return new StandInServer.Resp(200, m.group(1).endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", b);
        }
        if ((m = match(path, H + "home/index/index/userid/(\\w*)/?")) != null) return portal(m.group(1), null);
        if ((m = match(path, H + "home/index/search/userid/(\\w*)/?")) != null) return portal(m.group(1), r.p("q"));
        if ((m = match(path, H + "home/message/detail/id/(\\w+)(/type/\\w+)?/?")) != null) return detail(m.group(1));
        if ((m = match(path, H + "home/record/index/id/(\\w+)/?")) != null) return records(m.group(1));
        if ((m = match(path, H + "home/external/share/code/([\\w-]+)/?")) != null) return share(m.group(1));
        if ((m = match(path, H + "home/external/site/id/(\\w+)/?")) != null) return site(m.group(1));
        if (match(path, H + "home/external/help(\\.html)?") != null)
            return html("帮助", "<h4>如何添加设备？</h4><p>在“我的视频”页点击右上角“+”，扫描设备底部的二维码或输入设备条码。</p>"
                    + "<h4>设备离线怎么办？</h4><p>检查设备电源与网线；无线设备请长按reset键后重新配置网络。</p>"
                    + "<h4>网络配置失败？</h4><p>请确认Wi-Fi密码正确，并让设备靠近路由器后重试。</p>");
        if (match(path, H + "home/external/shop(\\.html)?") != null)
            return html("商城", "<ul><li>尚云高清摄像机 C1 ￥299</li><li>尚云无线卡片机 W3 ￥199</li><li>云录像年卡 ￥120</li></ul>");
        return null;
    }

    private static Matcher match(String path, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(path);
        return m.matches() ? m : null;
    }

    private StandInServer.Resp image(String rel) throws IOException {
        byte[] b = s.files.get(rel);
        String low = rel.toLowerCase();
        String type = low.endsWith(".png") ? "image/png" : low.matches(".*\\.jpe?g") ? "image/jpeg" : low.endsWith(".gif") ? "image/gif" : null;
        if (b != null) return new StandInServer.Resp(200, type == null ? "application/octet-stream" : type, b);
        if (type == null || rel.isEmpty()) return null;
        return new StandInServer.Resp(200, "image/png", png(64, 48, rel.hashCode()));
    }

    private StandInServer.Resp portal(String uid, String q) throws JSONException {
        StringBuilder b = new StringBuilder();
        if (q == null) {
            b.append("<p><a href='" + H + "home/index/search/userid/").append(esc(uid)).append("'>搜索</a></p>");
        } else {
            b.append("<form method='get' action='" + H + "home/index/search/userid/").append(esc(uid))
                    .append("'><input name='q' value='").append(esc(q)).append("'><button type='submit'>搜索</button></form>");
        }
        int n = 0;
        for (JSONObject t : api().list("types")) {
            StringBuilder g = new StringBuilder();
            for (JSONObject d : api().list("devices")) {
                if ((d.optInt("share") & 2) == 0 && d.optString("pub").isEmpty()) continue;
                if (d.optInt("ptype") != t.optInt("id") || (q != null && !d.optString("name").contains(q))) continue;
                String ico = d.optString("ico").isEmpty() ? "img/cam/" + d.optString("id") + ".png" : d.optString("ico");
                g.append("<li class='cam'><a href='#' onclick=\"intentObj.playVideo('").append(d.optString("id"))
                        .append("');return false;\"><img src='/interface/").append(esc(ico)).append("' width='64'> ")
                        .append(esc(d.optString("name"))).append("</a> ").append(d.optInt("online") == 1 ? "在线" : "离线").append("</li>");
                n++;
            }
            if (g.length() > 0) b.append("<h4>").append(esc(t.optString("type_name"))).append("</h4><ul>").append(g).append("</ul>");
        }
        StringBuilder g = new StringBuilder();
        for (JSONObject p : api().list("pubs")) {
            if (q != null && !p.optString("public_name").contains(q)) continue;
            String first = "";
            for (JSONObject d : api().list("devices"))
                if (first.isEmpty() && d.optString("pub").equals(p.optString("public_id"))) first = d.optString("id");
            g.append("<li class='pub'><a href='#' onclick=\"intentObj.playPublic('").append(p.optString("public_id")).append("','")
                    .append(first).append("');return false;\"><img src='/interface/").append(esc(p.optString("public_logo_url")))
                    .append("' width='64'> ").append(esc(p.optString("public_name"))).append("</a></li>");
            n++;
        }
        if (g.length() > 0) b.append("<h4>视频公众号</h4><ul>").append(g).append("</ul>");
        if (n == 0) b.append("<p>没有找到相关视频</p>");
        return html(q == null ? "公众视频" : "搜索", b.toString());
    }

    private StandInServer.Resp detail(String id) {
        for (JSONObject m : api().list("msgs")) {
            if (!m.optString("id").equals(id)) continue;
            return html(m.optString("title"), "<p class='time'>" + esc(StandInApi.abs(m.optString("t"))) + "</p>"
                    + (m.optString("pic").isEmpty() ? "" : "<img src='/interface/" + esc(m.optString("pic")) + "' width='100%'>")
                    + "<p>" + esc(m.optString("intro")) + "</p>");
        }
        return html("消息", "<p>消息不存在或已删除</p>");
    }

    private StandInServer.Resp records(String devId) {
        JSONObject d = api().dev(devId);
        if (d == null) return html("云端录像", "<p>设备不存在</p>");
        StringBuilder b = new StringBuilder();
        for (JSONObject c : cloud(d))
            b.append("<li class='rec'><a href='#' onclick=\"intentObj.playVideo('").append(c.optString("f")).append("','")
                    .append(c.optInt("id")).append("',").append(c.optInt("dur")).append(");return false;\">")
                    .append(esc(c.optString("time"))).append(" (").append(c.optInt("dur") / 60).append("分钟)</a></li>");
        return html("云端录像 - " + d.optString("name"), b.length() == 0 ? "<p>暂无云端录像</p>" : "<ul>" + b + "</ul>");
    }

    List<JSONObject> cloud(JSONObject d) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < d.optInt("cloud"); i++) {
            LocalDate day = LocalDate.now().minusDays(i);
            String hms = String.format("%02d%02d00", 8 + i % 10, (i * 17) % 60);
            try {
                out.add(new JSONObject().put("f", day.format(YMD) + "_" + hms + ".mp4").put("id", StandInApi.num(d.optString("id")) * 10 + i + 1)
                        .put("dur", 300 + 60 * i).put("time", day + " " + hms.substring(0, 2) + ":" + hms.substring(2, 4)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private StandInServer.Resp share(String guid) {
        for (JSONObject x : api().list("shares")) {
            if (!x.optString("guid").equals(guid)) continue;
            JSONObject d = api().dev(x.optString("dp_id"));
            return html("尚云分享", "<p>" + esc(d == null ? "尚云视频" : d.optString("name")) + "</p><img src='/interface/"
                    + esc(x.optString("pic_url")) + "' width='100%'><p>" + esc(x.optString("content")) + "</p>");
        }
        return html("尚云分享", "<p>分享内容不存在</p>");
    }

    private StandInServer.Resp site(String pid) {
        JSONObject p = api().pub(pid);
        if (p == null) return html("视频公众号", "<p>公众号不存在</p>");
        return html(p.optString("public_name"), "<p>" + esc(p.optString("company_name")) + "</p><p>" + esc(p.optString("company_addr"))
                + "</p><p>" + esc(p.optString("company_phone")) + "</p>");
    }

    private static StandInServer.Resp html(String title, String body) {
        return StandInServer.Resp.html("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    static byte[] png(int w, int h, int seed) throws IOException {
        int rgb = (seed & 0x7f7f7f) | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            int c = y > h * 2 / 3 ? (rgb >> 1) & 0x7f7f7f : rgb;
            for (int x = 0; x < w; x++) {
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw.toByteArray());
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }


    StandInServer.Resp link(String op, StandInServer.Req r) throws Exception {
        switch (op) {
            case "login": {
                JSONObject u = "2".equals(r.p("mode")) ? api().userByThird(r.p("thrd"), r.p("user")) : api().login(r.p("user"), r.p("pwd"));
                return json(u == null ? new JSONObject().put("ret", 0).put("error", "2".equals(r.p("mode")) ? "third party account not bound"
                        : "wrong user or password") : new JSONObject().put("ret", Integer.parseInt(u.optString("id"))));
            }
            case "device": {
                JSONObject d = api().dev(r.p("camid"));
                return json(d == null ? new JSONObject().put("ret", 0).put("error", "no such device") : core(d));
            }
            case "set_wifi": {
                JSONObject d = api().dev(r.p("camid"));
                JSONObject w = d == null ? null : wifi(d, r.p("ssid"));
                if (w == null || (w.optInt("a") != 0 && !w.optString("pwd").equals(r.p("pwd")))) return json(StandInApi.ret("0"));
                d.put("ssid", w.optString("s"));
                return json(StandInApi.ret("1"));
            }
            case "set_online": {
                JSONObject d = api().dev(r.p("camid"));
                if (d == null) return json(StandInApi.ret("0"));
                d.put("online", "1".equals(r.p("online")) ? 1 : 0);
                return json(StandInApi.ret("1"));
            }
            default:
                return StandInServer.Resp.json(404, new JSONObject().put("ret", 0).put("error", "no such link call"));
        }
    }

    private static StandInServer.Resp json(JSONObject o) {
        return StandInServer.Resp.json(200, o);
    }

    private JSONObject wifi(JSONObject d, String ssid) throws Exception {
        JSONArray a = api().arr(d, "wifi");
        for (int i = 0; i < a.length(); i++) {
            JSONObject w = a.getJSONObject(i);
            String s0 = w.optString("s");
            if (s0.equals(ssid) || enc(s0).equals(ssid) || s0.equals(URLDecoder.decode(ssid, "UTF-8"))) return w;
        }
        return null;
    }

    private JSONObject core(JSONObject d) throws Exception {
        JSONArray wl = new JSONArray();
        JSONArray a = api().arr(d, "wifi");
        for (int i = 0; i < a.length(); i++) {
            JSONObject w = a.getJSONObject(i);
            wl.put(new JSONObject().put("s", enc(w.optString("s"))).put("a", w.optInt("a")).put("e", w.optInt("e")).put("v", w.optInt("v")));
        }
        JSONObject rec = new JSONObject();
        int[] days = {0, 1, 3};
        for (int k = 0; k < days.length && d.optInt("sd", 1) == 1; k++) {
            String day = LocalDate.now().minusDays(days[k]).format(YMD);
            JSONArray l = new JSONArray();
            for (int j = 0; j < 3; j++) {
                String st = String.format("%02d%02d00", 8 + j * 3, 15 * j), et = String.format("%02d%02d00", 8 + j * 3, 15 * j + 25);
                l.put(new JSONObject().put("f", "rec_" + day + "_" + st + ".h264").put("st", st).put("et", et));
            }
            rec.put(day, l);
        }
        JSONObject p = d.optJSONObject("params");
        JSONArray cl = new JSONArray();
        for (JSONObject c : cloud(d)) cl.put(c);
        return new JSONObject().put("ret", 1).put("id", d.optString("id")).put("uuid", d.optString("uuid"))
                .put("model", d.optString("model", "1")).put("online", d.optInt("online")).put("wifi", wl)
                .put("cnt_ssid", enc(d.optString("ssid"))).put("wifi_on", d.optString("ssid").isEmpty() ? 0 : 1).put("records", rec)
                .put("info", new JSONObject().put("audio_dec_id", d.optInt("audio", 27)).put("video_stream_type", d.optInt("vst"))
                        .put("version", d.optString("fw", "1050")))
                .put("params", new JSONObject().put("rec_mode", p == null ? 1 : p.optInt("rec_mode")).put("md_mode", p == null ? 0 : p.optInt("md_mode"))
                        .put("flip_mode", p == null ? 0 : p.optInt("flip_mode")).put("hz", p == null ? 0 : p.optInt("hz")))
                .put("cloud", cl);
    }

    private static String enc(String v) throws Exception {
        return URLEncoder.encode(v, "UTF-8");
    }
}
