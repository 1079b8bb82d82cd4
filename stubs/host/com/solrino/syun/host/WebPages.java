// The phone's browser engine as far as the start command needs it (Robolectric's WebView draws no
// page): fetches and prints a WebView's page, follows its links, fills and submits its forms, and
// calls the app's JavaScript bridges (@JavascriptInterface methods).
package com.solrino.syun.host;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WebPages {
	/** What a tap on the page reaches: links, buttons and anything with an onclick. */
	private static final String TAPPABLE = "a[href], button, input[type=submit], input[type=button], [onclick]";
	/** A call on a bridge object in an onclick or a javascript: link, e.g. intentObj.playVideo('1001'). */
	private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\s*\\(((?:'[^']*'|\"[^\"]*\"|[^)'\"])*)\\)");
	private static final Pattern ARG = Pattern.compile("'([^']*)'|\"([^\"]*)\"|([^,\\s][^,]*)");
	/** The page each WebView shows, kept until the WebView loads something else. */
	private static final Map<WebView, Page> pages = new WeakHashMap<WebView, Page>();

	/** A loaded page, with the loads (URL, data) the WebView had made when it was read. */
	private static final class Page {
		String url;
		ShadowWebView.LoadDataWithBaseURL withBase;
		Document doc;
	}

	/** The page of a WebView, printed under its screen's texts: text, [links and buttons], [input=value]. */
	static void print(View view, StringBuilder sb) {
		if (view instanceof WebView) {
			StringBuilder line = new StringBuilder();
			lines(page((WebView) view).doc.body(), line, sb);
			flush(line, sb);
		}
	}

	/** A tap on the link or button of that text in the window's visible pages; false when none shows it. */
	static boolean click(View root, String text) throws Exception {
		for (WebView web : webViews(root, new ArrayList<WebView>())) {
			for (Element e : page(web).doc.select(TAPPABLE)) {
				if (text.equals(label(e))) {
					tap(web, e);
					return true;
				}
			}
		}
		return false;
	}

	/** Text into the first visible page input of that name, topmost window first. */
	static void type(List<View> roots, String name, String text) {
		for (View root : roots) {
			for (WebView web : webViews(root, new ArrayList<WebView>())) {
				for (Element input : page(web).doc.getElementsByAttributeValue("name", name)) {
					if (input.is("input, textarea")) {
						input.val(text);
						return;
					}
				}
			}
		}
		throw new IllegalStateException("no field " + name);
	}

	private static void tap(WebView web, Element e) throws Exception {
		String href = e.attr("href").trim();
		String script = e.hasAttr("onclick") ? e.attr("onclick") : href.startsWith("javascript:") ? href.substring(11) : "";
		Matcher call = CALL.matcher(script);
		Element form = e.closest("form");
		if (call.find() && shadowOf(web).getJavascriptInterface(call.group(1)) != null) {
			bridge(shadowOf(web).getJavascriptInterface(call.group(1)), call);
		} else if (e.is("a[href]") && !href.startsWith("#") && !href.startsWith("javascript:") && !script.contains("return false")) {
			navigate(web, e.absUrl("href"));
		} else if (form instanceof FormElement && e.is("button:not([type]), button[type=submit], input[type=submit]")) {
			StringBuilder query = new StringBuilder();
			for (Connection.KeyVal kv : ((FormElement) form).formData()) {
				// spaces as %20: the server stand-in reads '+' in a GET query as itself
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(kv.key(), "UTF-8").replace("+", "%20")).append('=')
						.append(URLEncoder.encode(kv.value(), "UTF-8").replace("+", "%20"));
			}
			String action = form.hasAttr("action") ? form.absUrl("action") : page(web).doc.location();
			navigate(web, action.replaceFirst("[?#].*", "") + "?" + query);
		} else if (call.find(0)) {
			System.out.println("[page script] " + call.group() + ": this WebView has no JavaScript interface " + call.group(1));
		}
	}

	/** A navigation: the app's WebViewClient may take it, else the WebView loads it. */
	private static void navigate(WebView web, String url) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
		}
	}

	/** The page script's call on the app's object: its @JavascriptInterface method of that name and argument count. */
	private static void bridge(Object target, Matcher call) throws Exception {
		List<String> args = new ArrayList<String>();
		Matcher arg = ARG.matcher(call.group(3));
		while (arg.find()) {
			args.add(arg.group(1) != null ? arg.group(1) : arg.group(2) != null ? arg.group(2) : arg.group(3).trim());
		}
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(call.group(2)) && m.getParameterTypes().length == args.size()
					&& m.isAnnotationPresent(JavascriptInterface.class)) {
				Object[] values = new Object[args.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = convert(args.get(i), m.getParameterTypes()[i]);
				}
				m.setAccessible(true);
				try {
					m.invoke(target, values);
				} catch (InvocationTargetException ex) {
					throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
				}
				return;
			}
		}
		System.out.println("[page script] " + call.group() + ": no such @JavascriptInterface method");
	}

	/** A literal argument as the parameter's type (the bridges take String and int). */
	private static Object convert(String v, Class<?> type) {
		return type == int.class ? (Object) Integer.parseInt(v) : v;
	}

	/** The WebView's latest load, read once: the URL it loaded fetched over HTTP, or the data it was given. */
	private static Page page(WebView web) {
		ShadowWebView shadow = shadowOf(web);
		Page old = pages.containsKey(web) ? pages.get(web) : new Page();
		Page page = new Page();
		page.url = shadow.getLastLoadedUrl();
		page.withBase = shadow.getLastLoadDataWithBaseURL();
		if (old.doc != null && page.url == old.url && page.withBase == old.withBase) {
			return old;
		}
		if (page.url != old.url) {
			page.doc = fetch(page.url);
		} else {
			page.doc = Jsoup.parse(page.withBase == null || page.withBase.data == null ? "" : page.withBase.data,
					page.withBase == null || page.withBase.baseUrl == null ? "" : page.withBase.baseUrl);
		}
		pages.put(web, page);
		return page;
	}

	private static Document fetch(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			return in == null ? Jsoup.parse("", url) : Jsoup.parse(in, null, c.getURL().toString());
		} catch (IOException e) {
			Document doc = Jsoup.parse("", url);
			doc.body().appendElement("p").text("网页无法打开 " + url + " (" + e + ")");
			return doc;
		}
	}

	private static List<WebView> webViews(View view, List<WebView> into) {
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof WebView) {
				into.add((WebView) view);
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					webViews(((ViewGroup) view).getChildAt(i), into);
				}
			}
		}
		return into;
	}

	/** What a tappable element shows: its text, or a button input's value. */
	private static String label(Element e) {
		return (e.is("input") ? e.val() : e.text()).trim();
	}

	/** The page as lines of text: a line per block, [links and buttons] and [input=value] in them. */
	private static void lines(Node node, StringBuilder line, StringBuilder sb) {
		for (Node child : node.childNodes()) {
			if (child instanceof TextNode) {
				line.append(((TextNode) child).text());
			} else if (child instanceof Element) {
				Element e = (Element) child;
				if (e.is("br")) {
					flush(line, sb);
				} else if (e.is(TAPPABLE)) {
					line.append(" [").append(label(e)).append("] ");
				} else if (e.is("input:not([type=hidden]), textarea")) {
					line.append(" [").append(e.attr("name")).append('=').append(e.val()).append("] ");
				} else if (!e.is("script, style, head")) {
					if (e.isBlock()) {
						flush(line, sb);
					}
					lines(e, line, sb);
					if (e.isBlock()) {
						flush(line, sb);
					}
				}
			}
		}
	}

	private static void flush(StringBuilder line, StringBuilder sb) {
		String text = line.toString().replaceAll("\\s+", " ").trim();
		if (!text.isEmpty()) {
			sb.append("    ").append(text).append('\n');
		}
		line.setLength(0);
	}
}
