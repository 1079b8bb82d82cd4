/*
 * Shows a device's cloud recordings as a web page in a WebView and lets that page start native
 * playback. init reads the device id and sets up the WebView with JavaScript, a bridge named
 * intentObj, a chrome client that logs alerts and a client that keeps record-server links inside
 * the view. Links on other hosts are handed to an external app through ACTION_VIEW. The page calls
 * intentObj.playVideo, which opens HistoryVideoPlayActivity with the chosen file.
 */
package com.solrino.syun.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrino.syun.R;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.ui.HistoryVideoPlayActivity;
import com.solrino.syun.video.CGlobal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 云视频
 * 
 */
@EFragment(R.layout.fragment_history_video_yun)
public class HistroyVideoYunFragment extends Fragment {
    @ViewById(R.id.frag_histroy_video_yun_wv_list)
    WebView historyWView;
    /**
     * Read from the activity intent; it is appended to the page URL and passed on to playback.
     */
    private int deviceID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void init() {
        deviceID = getActivity().getIntent().getExtras().getInt("device_id");
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = historyWView.getSettings();
        webSettings.setSaveFormData(false);
        // 启用js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        historyWView.setWebChromeClient(new MyWebChromeClient());
        // The page's JavaScript reaches JavaScriptInterface under the name intentObj; on newer
        // Android only methods marked JavascriptInterface can be called.
        historyWView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "intentObj");
        historyWView.setWebViewClient(new WebViewClient() {
            @Override
            // 服务器的网页在当前页面打开，其他网页交给浏览器打开
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never navigates on its own;
                // record-server pages are loaded explicitly with loadUrl.
                if (isRecordServerUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        // When no app can open the URL the exception is only printed and the tap
                        // does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

        });
        Log.i("id", deviceID + " " + CGlobal._UserID);
        // Shows an empty document first, before the record page URL is loaded.
        historyWView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        // The device id is appended directly, e.g. id 12 requests the record URL followed by "12".
        historyWView.loadUrl(ServerClient.VIDEO_RECORD_URL + deviceID);
    }

    /**
     * Matches on scheme and host only, ignoring case, path and query, so any page on the record
     * server stays in the view while the same host over a different scheme does not.
     */
    private boolean isRecordServerUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(ServerClient.VIDEO_RECORD_URL);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getAuthority() != null && base.getAuthority().equalsIgnoreCase(target.getAuthority());
    }

    final class JavaScriptInterface {
        Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        // js调用此方法播放视频
        @JavascriptInterface
        public void playVideo(String fileName, String fileid, int duration) {
            Log.i("ID", "duration:" + duration);
            Intent intent = new Intent(context, HistoryVideoPlayActivity.class);
            // fileid arrives as text; a non-numeric value makes parseInt throw before any activity
            // starts.
            intent.putExtra("fileID", Integer.parseInt(fileid));
            intent.putExtra("duration", duration);
            intent.putExtra("fileName", fileName);
            intent.putExtra("deviceID", deviceID);
            intent.putExtra("date", "");
            // type 0 marks a cloud recording; date is left empty because the file id identifies
            // it.
            intent.putExtra("type", 0);
            context.startActivity(intent);
        }
    }

    final class MyWebChromeClient extends WebChromeClient {
        private static final String TAG = "MyWebChromeClient";

        /**
         * alert 消息转发到这个 Console
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.e(TAG, message);
            // Confirming the result lets the page's script continue; returning true means no alert
            // dialog is shown.
            result.confirm();
            return true;
        }
    }
}
