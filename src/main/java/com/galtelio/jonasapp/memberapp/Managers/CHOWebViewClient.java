package com.galtelio.jonasapp.memberapp.Managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Activities.BaseActivity;
import com.galtelio.jonasapp.shared.Managers.AppManager;

import java.io.File;
import java.util.List;

/**
 * The club web site's WebViewClient. It decides which links stay in the app's web view and which
 * leave it:
 * - "newtab:" links (target="_blank" links rewritten by AppManager.evaluateWebViewForLinkTargetBlank)
 *   and pages of other domains open in another app (the browser);
 * - PDF attachments ("?e3pdf") and calendar files are downloaded with the member's login cookie
 *   (FileDownloader) and then opened;
 * - the payment integration domain, the club's domain, its sub-domains and the trusted hosts stay
 *   inside.
 * It also keeps the loading state BrowserFragment reads (touches are ignored while a page loads)
 * and stops the pull-to-refresh spinner once a page has finished.
 */
public class CHOWebViewClient extends WebViewClient implements FileDownloaderInterface {

    private static final String TAG = "CHOWebViewClient";

    /**
     * The FileProvider that shares downloaded files (and report photos) with other apps; the
     * manifest must declare a provider with this authority and the paths in
     * res/xml/cho_file_provider_paths.xml.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.galtelio.jonasapp.fileprovider";

    private static final String DOWNLOAD_FOLDER = "Download";

    private Activity _currentActivity;
    private SwipeRefreshLayout _swipeRefreshLayout;

    public CHOWebViewClient(Activity currentActivity, View browserView) {

        _currentActivity = currentActivity;

        _swipeRefreshLayout = browserView.findViewById(R.id.WebViewerSwipeRefreshLayout);
        final WebView webView = browserView.findViewById(R.id.WebViewerInContentLayout);

        if (_swipeRefreshLayout != null && webView != null) {

            // Pulling down reloads the page shown; the spinner stops in onPageFinished.
            _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    webView.reload();
                }
            });
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url == null) {
            return false;
        }

        Log.d(TAG, "shouldOverrideUrlLoading url:" + url + "|");

        String lowerCaseURL = url.toLowerCase().trim();

        // Page-internal schemes are always left to the web view.
        if (lowerCaseURL.startsWith("about:") || lowerCaseURL.startsWith("javascript:") || lowerCaseURL.startsWith("data:") || lowerCaseURL.startsWith("blob:")) {
            return false;
        }

        // a link that had target="_blank": open it outside of the app, without the identifier
        if (AppManager.isWebViewURL_containsTargetBlank(url)) {

            String externalURL = url.trim().substring(AppManager.IDENTIFIER_TARGET_BLANK.length());
            openURLOutsideOfApp(externalURL);
            return true;
        }

        // pdf attachments and calendar files are downloaded with the member's cookie and opened
        if (AppManager.isWebViewURL_containsPDFAttachmentDownload(url)) {

            downloadAndOpenFile(url, getDownloadFileName(url, ".pdf"));
            return true;
        }

        if (AppManager.isWebViewURL_containsCalendarDownload(url)) {

            downloadAndOpenFile(url, getDownloadFileName(url, ".ics"));
            return true;
        }

        // the payment pages must stay inside the app, whatever their domain
        if (AppManager.isWebViewURL_containsETSpaymentIntegrationDomain(url)) {
            return false;
        }

        if (isWebViewURL_insideOfApp(url)) {
            return false;
        }

        // any other domain (or a mailto:, tel:, ... link) is handed to the app that handles it
        openURLOutsideOfApp(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);

        // Touches on the web view are ignored until the page has finished loading and its
        // target="_blank" links have been rewritten (see onPageFinished).
        AppManager.setDidFinishLoadingPageOnWebViewStatus(false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        if (_swipeRefreshLayout != null) {
            _swipeRefreshLayout.setRefreshing(false);
        }

        // Rewrites the page's target="_blank" links to "newtab:" links; its callback marks the
        // page as finished loading again.
        AppManager.evaluateWebViewForLinkTargetBlank(view);

        sendGoogleAnalyticsPageLoadEvent(view, url);
    }

    // the club's own domain, its sub-domains, the trusted hosts and, on the POS-on-browser target,
    // the configured POS host are shown inside the app
    private boolean isWebViewURL_insideOfApp(String url) {

        if (AppManager.isWebViewURL_internalDomain(url)) {
            return true;
        }

        if (AppManager.isWebViewURL_subDomain(url, AppManager.getAppSubDomainList())) {
            return true;
        }

        String urlWithoutPrefix = AppManager.removeWebViewURLprefixes(url);
        List<String> trustedHosts = AppManager.getListTrustedHosts();
        for (String trustedHost : trustedHosts) {
            if (trustedHost != null && !trustedHost.trim().isEmpty() && urlWithoutPrefix.startsWith(trustedHost.toLowerCase().trim())) {
                return true;
            }
        }

        if (AppManager.isPOSonBrowserAppTarget()) {
            String posHost = Uri.parse(AppManager.getJCM_POSonBrowser_BaseUrl().trim()).getHost();
            String urlHost = Uri.parse(url.trim()).getHost();
            if (posHost != null && urlHost != null && posHost.equalsIgnoreCase(urlHost)) {
                return true;
            }
        }

        return false;
    }

    private void openURLOutsideOfApp(String url) {

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            _currentActivity.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(_currentActivity, "No application can open this link.", Toast.LENGTH_LONG).show();
        }
    }

    // e.g. "https://club/files/Newsletter.pdf?e3pdf" gives "Newsletter.pdf"; a calendar url such
    // as ".../calendarfiledownload.aspx?eventId=1" gives "calendarfiledownload.ics"
    private static String getDownloadFileName(String url, String extension) {

        String path = Uri.parse(url.trim()).getPath();
        String fileName = "";
        if (path != null) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        }

        // only characters that are safe in a file name are kept
        fileName = fileName.replaceAll("[^A-Za-z0-9._-]", "_");

        if (fileName.isEmpty()) {
            fileName = "download";
        }

        if (!fileName.toLowerCase().endsWith(extension)) {
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex > 0) {
                fileName = fileName.substring(0, dotIndex);
            }
            fileName += extension;
        }

        return fileName;
    }

    private File getDownloadFolder() {

        File downloadFolder = _currentActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadFolder == null) {
            // no external storage: keep the files in the app's own storage
            downloadFolder = new File(_currentActivity.getFilesDir(), DOWNLOAD_FOLDER);
        }
        downloadFolder.mkdirs();

        return downloadFolder;
    }

    private void downloadAndOpenFile(final String url, final String fileName) {

        final File saveFile = new File(getDownloadFolder(), fileName);

        if (_currentActivity instanceof BaseActivity) {
            ((BaseActivity) _currentActivity).showProgressDialog("Downloading...");
        }

        // FileDownloader works synchronously, so it runs on its own thread; the callbacks come
        // back on that thread.
        Thread downloadThread = new Thread() {
            public void run() {
                FileDownloader.downloadFile(url.trim(), fileName, saveFile, CHOWebViewClient.this);
            }
        };
        downloadThread.start();
    }

    @Override
    public void fileDownloadSuccess(final String fileName) {

        _currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideProgressDialog();

                File downloadedFile = new File(getDownloadFolder(), fileName);
                openDownloadedFile(downloadedFile);
            }
        });
    }

    @Override
    public void fileDownloadFailure() {

        _currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideProgressDialog();

                new AlertDialog.Builder(_currentActivity)
                        .setTitle("Download failed")
                        .setMessage("The file could not be downloaded. Please try again.")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    private void hideProgressDialog() {

        if (_currentActivity instanceof BaseActivity) {
            ((BaseActivity) _currentActivity).hideProgressDialog();
        }
    }

    private void openDownloadedFile(File file) {

        String mimeType = file.getName().toLowerCase().endsWith(".ics") ? "text/calendar" : "application/pdf";

        Uri fileUri;
        try {
            fileUri = FileProvider.getUriForFile(_currentActivity, FILE_PROVIDER_AUTHORITY, file);
        } catch (Exception e) {
            // without the provider the file can only be passed by its path
            Log.d(TAG, "openDownloadedFile no file provider:" + e.getMessage() + "|");
            fileUri = Uri.fromFile(file);
        }

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(fileUri, mimeType);
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            _currentActivity.startActivity(viewIntent);
        } catch (Exception e) {
            // no viewer installed for this kind of file (or the path could not be shared)
            Toast.makeText(_currentActivity, "The file \"" + file.getName() + "\" was downloaded, but no application can open it.", Toast.LENGTH_LONG).show();
        }
    }

    private void sendGoogleAnalyticsPageLoadEvent(WebView view, String url) {

        // nothing is sent when analytics is off or the member opted out
        if (AppManager.getUserOptOutForGoogleAnalytics()) {
            return;
        }

        String title = view.getTitle();
        if (title == null || title.trim().isEmpty()) {
            title = url;
        }

        String host = Uri.parse(url).getHost();
        if (host == null) {
            host = AppManager.getDomain();
        }

        AppManager.sendGoogleAnalyticsEventTracking(host,
                AppManager.GA_EVENT_CATEGORY_MOBILE_APP_PAGE_LOADS,
                AppManager.GA_EVENT_ACTION_MOBILE_APP_PAGE_LOADS + title,
                url,
                0);
    }
}
