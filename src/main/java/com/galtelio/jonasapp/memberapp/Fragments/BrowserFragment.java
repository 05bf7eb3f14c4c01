package com.galtelio.jonasapp.memberapp.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Managers.CHOWebViewClient;
import com.galtelio.jonasapp.shared.Managers.AppManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BrowserFragment extends Fragment {

    /**
     * Serves <input type=file> requests from the page. It stores the callback and builds a chooser
     * offering camera, gallery pick or a content picker, then launches it only once both
     * permissions are held.
     */
    public class CHOWebChromeClient extends WebChromeClient {

        private Activity _currentMainActivity;

        public CHOWebChromeClient(Activity currentActivity) {

            _currentMainActivity = currentActivity;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {

            _webViewer = webView;
            _inputImageFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (takePictureIntent.resolveActivity(_currentMainActivity.getPackageManager()) != null) {

                // Create an image file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                File applicationMediaDirectory = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + AppManager.getAppDisplayName());
                applicationMediaDirectory.mkdirs();

                String fileName = "IMG_" + timeStamp + ".jpg";

                // Create the File where the photo should go
                File photoFile = new File(applicationMediaDirectory, fileName);

                // Same path as photoFile, kept as a string for the media scan in
                // addPhotoSelectedToGallery.
                _selectedPhotoPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + AppManager.getAppDisplayName() + "/" + fileName;
                _selectedPhotoUri = Uri.fromFile(photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, _selectedPhotoUri);
            }

            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getContentIntent.setType("image/*");

            // takePictureIntent is included even when no camera app resolved; in that case no
            // output URI is set.
            Intent[] intentArray = new Intent[]{takePictureIntent, pickPhotoIntent};

            chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // First check about camera permission
            // If we have permission to access camera then get user
            // to choose between options to "take a photo" or "select existing photo"
            //
            if (requestCameraPermission() == false)
            {
                // If we are getting here that means that we either have already permission to
                // access device camera. Now check to see if we have write prmission to device photo library
                //
                if (requestWriteExternalStoragePermission() == false)
                {
                    // If we are getting here that means that we have permission to
                    // access the photo library. So continue with the chooser
                    //
                    startActivityForResult(chooserIntent, INPUT_IMAGE_FILE_REQUEST_CODE);
                }
            }

            // Always reports the request as handled, so the WebView waits for
            // _inputImageFilePathCallback to be invoked.
            return true;
        }
    }

    private WebView _webViewer;
    private CHOWebViewClient _webViewerClient;

    private String _selectedPhotoPath;
    private Uri _selectedPhotoUri;
    private Intent chooserIntent;

    private static final int INPUT_IMAGE_FILE_REQUEST_CODE = 1;
    private ValueCallback<Uri[]> _inputImageFilePathCallback;

    private float _initialTouchY;
    private boolean _checkSwipeRefresh = false;

    private String _webViewURLToLoad;

    public SwipeRefreshLayout _swipeRefreshLayout;

    public BrowserFragment() {

        _initialTouchY = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result for any other request code shows the error toast, even when it is unrelated.
        if (requestCode == INPUT_IMAGE_FILE_REQUEST_CODE && _inputImageFilePathCallback != null) {

            Uri[] results = null;

            if (resultCode != Activity.RESULT_CANCELED) {

                if (data != null) {

                    // If data is supplied, there is an image file url.
                    if (data.getData() == null) {


                        addPhotoSelectedToGallery();

                        // Output result
                        //
                        String dataString = _selectedPhotoUri.toString();

                        if (dataString != null) {

                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                    else {

                        // Output result
                        //
                        String dataString = data.getDataString();

                        if (dataString != null) {

                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                else {

                    addPhotoSelectedToGallery();

                    // Output result
                    //
                    String dataString = _selectedPhotoUri.toString();

                    if (dataString != null) {

                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // A null result tells the WebView the selection was cancelled. The callback is cleared
            // so it is not invoked twice.
            _inputImageFilePathCallback.onReceiveValue(results);
            _inputImageFilePathCallback = null;
        }
        else {

            Toast.makeText(getActivity(), "There seems to be a problem updating the photo. Please try again.", Toast.LENGTH_LONG).show();

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Requires arguments containing "webViewURLToLoad"; getArguments() returns null when the
        // fragment is created without them.
        _webViewURLToLoad = getArguments().getString("webViewURLToLoad");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.browser, container, false);

        // Taken from each new view, so the touch handler below works the layout on screen.
        _swipeRefreshLayout = view.findViewById(R.id.WebViewerSwipeRefreshLayout);

        _webViewer = view.findViewById(R.id.WebViewerInContentLayout);

        if (_webViewer != null) {

            _webViewer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // While a page is still loading, touches are consumed and never reach the
                    // WebView.
                    if (AppManager.getDidFinishLoadingPageOnWebViewStatus() == false) {

                        // Signal that even though we are aware of this touch event
                        // We do not want to do anything with it while
                        // we are still rendering the page.
                        //
                        return true;
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        // save the initial touch for later comparrison
                        _initialTouchY = event.getY();

                        // Only a gesture that starts in the top 100 pixels of the WebView can
                        // enable pull-to-refresh.
                        if (_initialTouchY >= 0 && _initialTouchY <= 100) {

                            // allow swipe to refresh to be triggered
                            _checkSwipeRefresh = true;
                        }
                        else {

                            // prevent swipe to refresh being triggered regardless of what they do
                            _checkSwipeRefresh = false;
                        }
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP) {

                        AppManager.setDidTapOnWebViewStatus(true);
                        // Refresh is turned back on after each tap ends, whatever the next gesture
                        // turns out to be.
                        _swipeRefreshLayout.setEnabled(true);
                    }
                    else {

                        if (_checkSwipeRefresh) {

                            // A move enables refresh only while the finger stays below where it
                            // started, i.e. a downward drag.
                            if (_initialTouchY < event.getY()) {

                                _swipeRefreshLayout.setEnabled(true);
                            }
                            else {

                                _swipeRefreshLayout.setEnabled(false);
                            }
                        }
                        else {

                            _swipeRefreshLayout.setEnabled(false);
                            return false;
                        }
                    }

                    return false; // allow the touch event to continue to be triggered
                }
            });

            _webViewer.getSettings().setLoadWithOverviewMode(true);

            // Used when using zoom and scale features within the webview
            //
            _webViewer.getSettings().setUseWideViewPort(true);

            // Removes this controls from showing on the webview
            _webViewer.getSettings().setDisplayZoomControls(false);

            // Enable the webview's built-in zoom mechanisms
            _webViewer.getSettings().setBuiltInZoomControls(true);


            // Enable webview to run Javascript code
            //
            _webViewer.getSettings().setJavaScriptEnabled(true);

            CHOWebChromeClient chromeClient = new CHOWebChromeClient(getActivity());
            _webViewer.setWebChromeClient(chromeClient);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

                // Remote WebView debugging is turned on only in debuggable builds.
                if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {

                    _webViewer.setWebContentsDebuggingEnabled(true);
                }
            }

            /* Since we inflate our views manually now, we have to pass the view into the WebViewClient */
            _webViewerClient = new CHOWebViewClient(getActivity(), view);

            _webViewer.setWebViewClient(_webViewerClient);

            // Insert device cookies into the webview cookie manager for the selected domain
            //
            String selectedDomain = AppManager.getDomain();

            String deviceToken            = AppManager.getDeviceToken();
            String deviceID               = AppManager.getDeviceID();
            Integer allowPushNotification = (AppManager.isPushNotificationAllowed() == true ) ? 1 : 0;

            CookieManager cookieManager = CookieManager.getInstance();

            // This here will get automatically removed on an app restart
            // Use the cookie wrapper in AppManager.java, whenever we have to store stuff
            cookieManager.setCookie(selectedDomain, "PushNotificationDeviceToken=\"" + deviceToken + "\"");
            cookieManager.setCookie(selectedDomain, "DeviceID=\"" + deviceID + "\"");
            cookieManager.setCookie(selectedDomain, "AllowPushNotification=\"" + allowPushNotification.toString() + "\"");

            // Now we load all the cookies into the cookie manger instance
            //
            AppManager.loadCookies();

            // Only load start page if we are not generating screenshots
            //
            if (AppManager.shouldGenerateQAScreenshots() == false) {

                if (AppManager.isClubHouseOnlineAppTarget()) {

                    if (AppManager.getIsUserLoggedInStatus()) {

                        _webViewer.loadUrl(AppManager.getStartPage());
                    }
                }
                else {

                    _webViewer.loadUrl(AppManager.getStartPage());
                }
            }

            _webViewer.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // Back is handled on key-up only while there is history; otherwise it
                        // falls through to the activity.
                        if (event.getAction() == MotionEvent.ACTION_UP && _webViewer.canGoBack()) {

                            _webViewer.goBack();
                            return true;
                        }
                    }

                    return false;
                }
            });
        }

        return view;
    }

    @Override
    public void onPause() {

        super.onPause();

        // _webViewer is assigned in onCreateView, so these lifecycle calls expect the view to have
        // been created.
        _webViewer.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        _webViewer.onResume();
    }

    private void addPhotoSelectedToGallery() {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Uses the path recorded for the last camera capture, so it expects onShowFileChooser to
        // have run first.
        File picture = new File(_selectedPhotoPath);
        Uri contentUri = Uri.fromFile(picture);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    public void loadURL(String webURLToLoad) {

        _webViewURLToLoad = webURLToLoad;

        _webViewer.loadUrl(_webViewURLToLoad);
    }

    public void loadJavascript(String javascript) {

        _webViewer.evaluateJavascript(javascript, null);
    }

    /**
     * Returns true when a prompt or request was shown and the flow continues later in
     * onRequestPermissionsResult; false means the permission is already granted.
     */
    private boolean requestCameraPermission() {

        boolean permissionDisplayed = false;

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {

                String alertMessage = "\"" + AppManager.getAppDisplayName() + "\" app needs access to device camera and photo library.";

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                alertDialog.setTitle("");
                alertDialog.setMessage(alertMessage);
                alertDialog.setCancelable(true);
                alertDialog.setPositiveButton("Show permissions", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Request code 100 identifies the camera request in
                        // onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                    }
                });

                alertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Cancel, return a null value to callback
                        // So that the file picker is canceled back to the PWA
                        //
                        _inputImageFilePathCallback.onReceiveValue(null);
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {

                        // Dismissed with back or a tap outside: the same as Cancel
                        _inputImageFilePathCallback.onReceiveValue(null);
                    }
                });

                alertDialog.show();
            }
            else {

                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            }

            permissionDisplayed = true;
        }

        return permissionDisplayed;
    }

    private boolean requestWriteExternalStoragePermission() {

        boolean permissionDisplayed = false;

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String alertMessage = "\"" + AppManager.getAppDisplayName() + "\" app needs access to device camera and photo library.";

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                alertDialog.setTitle("");
                alertDialog.setMessage(alertMessage);
                alertDialog.setCancelable(true);
                alertDialog.setPositiveButton("Show permissions", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Request code 101 identifies the storage request in
                        // onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    }
                });

                alertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Cancel, return a null value to callback
                        // So that the file picker is canceled back to the PWA
                        //
                        _inputImageFilePathCallback.onReceiveValue(null);
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {

                        // Dismissed with back or a tap outside: the same as Cancel
                        _inputImageFilePathCallback.onReceiveValue(null);
                    }
                });

                alertDialog.show();
            }
            else {

                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }

            permissionDisplayed = true;
        }

        return permissionDisplayed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Expects one permission per request; grantResults[0] is read directly, so an empty result
        // array would throw.
        if (requestCode == 100) {

            // Camera permission request
            //
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // If we are getting here that means that we have already permission to
                // access device camera. Now check to see if we have write prmission to device photo library
                //
                if (requestWriteExternalStoragePermission() == false) {

                    // If we are getting here that means that we permission access the photo library.
                    //
                    startActivityForResult(chooserIntent, INPUT_IMAGE_FILE_REQUEST_CODE);
                }
            }
            else {

                // Cancel, return a null value to callback
                // So that the file picker is canceled back to the PWA
                //
                _inputImageFilePathCallback.onReceiveValue(null);

                String alertMessage = "Since camera access has not been granted, this app will not be able to add or upload photo. However, this permission access can still be changed under \"Settings -> Apps -> " + AppManager.getAppDisplayName() + " -> Permissions\".";

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                alertDialog.setTitle("Functionality Limited");
                alertDialog.setMessage(alertMessage);
                alertDialog.setCancelable(true);
                alertDialog.setPositiveButton("Dismiss", null);

                alertDialog.show();
            }
        }
        else if (requestCode == 101) {

            // Write to photo library permission request
            //
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // If we are getting here that means that we permission access the photo library.
                //
                // So now that we have all the permissions we need, reshow the chooser
                //
                startActivityForResult(chooserIntent, INPUT_IMAGE_FILE_REQUEST_CODE);
            }
            else {

                // Cancel, return a null value to callback
                // So that the file picker is canceled back to the PWA
                //
                _inputImageFilePathCallback.onReceiveValue(null);

                String alertMessage = "Since photo library access has not been granted, this app will not be able to add or upload photo. However, this permission access can still be changed under \"Settings -> Apps -> " + AppManager.getAppDisplayName() + " -> Permissions\".";

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                alertDialog.setTitle("Functionality Limited");
                alertDialog.setMessage(alertMessage);
                alertDialog.setCancelable(true);
                alertDialog.setPositiveButton("Dismiss", null);

                alertDialog.show();
            }
        }
    }
}
