package web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pnikosis.materialishprogress.ProgressWheel;

import vb.ApiClient;

/**
 * The page client of a web screen: the progress wheel shows while a page loads and hides when it
 * is done. Links stay in the WebView, since shouldOverrideUrlLoading keeps its default (false).
 */
public class PageWebViewClient extends WebViewClient {
    final ProgressWheel progressWheel;

    public PageWebViewClient(Activity activity, Context context, String url, WebView webView, ProgressWheel progressWheel, boolean offlineAllowed, ApiClient apiClient) {
        this.progressWheel = progressWheel;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressWheel.setVisibility(View.INVISIBLE);
    }
}
