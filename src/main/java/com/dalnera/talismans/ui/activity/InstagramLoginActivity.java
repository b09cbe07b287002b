/*
 * Signs a user in through a web authorization page and returns the resulting code to the caller.
 * setupWebView wipes cookies so each login starts without an earlier session, then loads the
 * authorize page with JavaScript on. LoginWebViewClient watches each navigation for the redirect
 * address, reads its code parameter and finishes with that result. A progress bar follows page
 * loads, a trouble link opens a help dialog, and the refresh menu item reloads the page.
 */
package com.dalnera.talismans.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnera.talismans.R;
import com.dalnera.talismans.core.BaseActivity;
import com.dalnera.talismans.util.ServerUrls;

/**
 * Runs the Instagram OAuth authorize page in a WebView. The authorization code is returned to the
 * caller under the "request_token" extra with result code 200; a denied login returns
 * RESULT_CANCELED.
 */
public class InstagramLoginActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private TextView loginTroubleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instagram_login);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loginTroubleText = (TextView) findViewById(R.id.login_trouble);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.instagram_login_title);
        }

        setupWebView();

        // Only shows the help dialog; the WebView keeps its page and state.
        loginTroubleText.setOnClickListener(view -> showLoginErrorDialog());
    }

    private void setupWebView() {
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies exists from Lollipop on, and older versions use removeAllCookie. The
        // null argument means no callback when removal completes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new LoginWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The redirect_uri inside this address must match the prefix checked in
        // shouldOverrideUrlLoading, or the code is never caught.
        webView.loadUrl(ServerUrls.rewrite("https://api.dalnera.com/oauth/authorize/?client_id=YOUR_CLIENT_ID&redirect_uri=http://oauth-redirect.example&response_type=code&display=touch&scope=basic+public_content+follower_list+likes+comments+relationships"));
        // Form saving and caching are switched off and history and cache cleared, so no earlier
        // entries or cached pages carry over.
        webView.clearFormData();
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearHistory();
        webView.clearCache(true);
    }

    private void showLoginErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside touch won't dismiss it; only Ok closes it.
        builder.setMessage(getString(R.string.login_error_resolve_msg))
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_instagram_login, menu);
        // Returning true makes the menu with its refresh item appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        // Refresh reloads the current page; any other item goes to the base class.
        if (item.getItemId() == R.id.refresh) {
            webView.reload();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private class LoginWebViewClient extends WebViewClient {

        public LoginWebViewClient(){
            // The bar is shown as soon as the client is created, before the first page starts
            // loading.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the redirect address is intercepted, and it is never loaded.
            if (url.startsWith("http://oauth-redirect.example")) {
                // the authorization code; a denied login carries error parameters and no code
                String request_token = Uri.parse(url).getQueryParameter("code");
                Intent result = new Intent();
                result.putExtra("request_token", request_token);
                // 200 is this activity's own result code, not RESULT_OK, so callers must compare
                // against 200. Without a code the login is cancelled.
                setResult(request_token != null ? 200 : RESULT_CANCELED, result);
                // setResult comes before finish, so the caller receives the result when this
                // activity closes.
                finish();
                return true;
            }
            // Returning false lets the WebView load every other address itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden after each page finishes, and shown again by onPageStarted on the next
            // navigation.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) webView.getParent()).removeAllViews();
        // destroy runs after the WebView has been removed from its parent layout and before
        // super.onDestroy.
        webView.destroy();
        super.onDestroy();
    }
}
