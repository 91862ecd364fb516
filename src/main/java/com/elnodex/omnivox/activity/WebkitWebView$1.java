package com.elnodex.omnivox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.callbacks.WebViewController;
import app.resources.IdRes;

/**
 * Chrome client that routes WebView UI requests (JS alerts, fullscreen views, file pickers)
 * through the controller's activity.
 */
public class WebkitWebView$1 extends WebChromeClient {
    public final WebViewController controller;

    public WebkitWebView$1(WebViewController this$0) {
        this.controller = this$0;
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            new AlertDialog.Builder(this.controller.activity).setTitle(url).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception ex) {
            ex.toString();
        }
        // Confirmed at once, before OK is tapped and even if the dialog failed, so the page's
        // script never waits on the dialog.
        result.confirm();
        return true;
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
        FrameLayout webViewParentLayout = (FrameLayout) this.controller.activity.findViewById(IdRes.layout_webview);
        // Only one custom view at a time. A second request is refused by reporting it hidden
        // straight away.
        if (this.controller.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // -2, -2, 17 mean WRAP_CONTENT in both directions, centred.
        webViewParentLayout.addView(view, new FrameLayout.LayoutParams(-2, -2, 17));
        this.controller.customView = view;
        this.controller.customViewCallback = callback;
        // 8 is GONE and 0 is VISIBLE.
        this.controller.webView.setVisibility(8);
        this.controller.customView.setVisibility(0);
        this.controller.customView.bringToFront();
    }

    public void onHideCustomView() {
        FrameLayout webViewParentLayout = (FrameLayout) this.controller.activity.findViewById(IdRes.layout_webview);
        if (this.controller.customView == null) {
            return;
        }
        this.controller.customView.setVisibility(8);
        webViewParentLayout.removeView(this.controller.customView);
        // Cleared before notifying, so a nested hide call returns at the null check.
        this.controller.customView = null;
        this.controller.customViewCallback.onCustomViewHidden();
        this.controller.webView.setVisibility(0);
    }

    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
    }

    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
    }

    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the requested size, e.g. a 5 MB requirement gets a 10 MB quota.
        quotaUpdater.updateQuota(2 * requiredStorage);
    }

    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.controller.multiFileCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        intent.setType("*/*");
        String[] types = fileChooserParams.getAcceptTypes();
        if (types != null && types.length > 0 && (types.length != 1 || !"".equals(types[0]))) {
            intent.putExtra("android.intent.extra.MIME_TYPES", types);
        }
        // 1 is FileChooserParams.MODE_OPEN_MULTIPLE.
        if (fileChooserParams.getMode() == 1) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }
        // Both choosers use request code 9898. The activity's result must go to multiFileCallback
        // or singleFileCallback, whichever was set.
        this.controller.activity.startActivityForResult(intent, 9898);
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        this.controller.singleFileCallback = uploadFile;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        // With no accept type, this older entry point defaults to images.
        if (acceptType == null || acceptType.isEmpty()) {
            acceptType = "image/*";
        }
        intent.setType(acceptType);
        this.controller.activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 9898);
    }
}
