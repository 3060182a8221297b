/*
 * Shows a web page in a WebView with back, forward, refresh and close buttons. onCreate runs
 * initViews, readIntentExtras and loadPage in that order, so the views exist before loadPage uses
 * them. The extras decide whether the url is loaded directly or is first exchanged through
 * RedirectTokenRequest for the url to load. The inner WebViewClient keeps every navigation in this
 * WebView and updates the progress bar and the button states, and the chrome client feeds load
 * progress into the bar.
 */
package com.sollerix.android.attendee.ui.activities;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.request.RedirectTokenRequest;

public class EBWebviewActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private ImageView closeButton;
    /**
     * Holds either the redirect url to exchange for a token url or the page url to load directly.
     */
    private String url;

    // whether a redirect url with a token has to be fetched first
    private boolean hasToken;
    /**
     * Passed to RedirectTokenRequest.create; it is 0 when the "org_id" extra is missing.
     */
    private long orgId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        readIntentExtras();
        loadPage();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_eb_webview;
    }

    @Override
    protected int getFragmentContainerId() {
        return 0;
    }

    private void initViews() {
        // Leave room for the status bar from KitKat on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View coordinator = findViewById(R.id.webview_layout);
            coordinator.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        setToolbarNavigationIcon(R.drawable.btn_close_default);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar icon leaves through normal back handling, while the close button
                // calls finish directly.
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new EBWebViewClient());
        webView.setWebChromeClient(new EBWebChromeClient());
        // Lets the page load its images over the network.
        webView.getSettings().setBlockNetworkImage(false);

        // progressLayout covers the token fetch, while progressBar tracks each page load.
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(2);
        }

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        forwardButton = (ImageView) findViewById(R.id.btn_forward);
        forwardButton.setOnClickListener(this);
        refreshButton = (ImageView) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
    }

    private void readIntentExtras() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // When there are extras, "has_token" defaults to false, "redirect_url" to "" and
            // "org_id" to 0.
            hasToken = b.getBoolean("has_token", false);
            url = b.getString("redirect_url", "");
            orgId = b.getLong("org_id", 0);
        }

        if (!hasToken) {
            url = getIntent().getStringExtra("web_view_url");
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
        }
    }

    private void loadPage() {
        if (hasToken) {
            loadPageWithToken();
        } else {
            // A direct load needs no token fetch, so the fetch indicator is hidden at once.
            progressLayout.setVisibility(View.GONE);

            // Load the url on the web
            webView.loadUrl(url);
        }
    }

    private void loadPageWithToken() {
        // onStart shows the fetch indicator. onSuccess hides it and loads the returned string as
        // the url. onError only hides it, so nothing is loaded into the WebView.
        RedirectTokenRequest request = RedirectTokenRequest.create(
                orgId, url, this, new ResponseCallback<String>() {
                    @Override
                    public void onStart() {
                        progressLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(String data) {
                        progressLayout.setVisibility(View.GONE);

                        webView.loadUrl(data);
                    }

                    @Override
                    public void onError(String errorMessage, int code) {
                        progressLayout.setVisibility(View.GONE);
                    }
                });

        request.fetch();
    }

    @Override
    public void onClick(View v) {
        // Only the four button ids from initViews are handled; any other view is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                webView.goBack();
                break;
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_forward:
                webView.goForward();
                break;
            case R.id.btn_refresh:
                webView.reload();
                break;
        }
    }

    private class EBWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url in the same view and returning true tells the WebView the host
            // handled it, so links keep opening inside this screen.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressBar.setVisibility(View.GONE);

            // The buttons are re-enabled after each page finishes, so they match the current
            // history.
            backButton.setEnabled(view.canGoBack());
            forwardButton.setEnabled(view.canGoForward());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    }

    private class EBWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The WebView reports progress from 0 to 100.
            progressBar.setProgress(newProgress);
        }
    }
}
