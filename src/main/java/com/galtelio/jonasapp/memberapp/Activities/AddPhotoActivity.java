/*
 * Second step of "report a problem": for the 311 location chosen in ChooseLocationActivity
 * (AppManager.getSelected311Mapping) the member adds an optional photo (camera or photo library)
 * and a description of the problem, then sends the report by e-mail to the location's address(es).
 * After the e-mail has been handed over, a "finish_activity" broadcast closes the location screen
 * and this screen closes too.
 */
package com.galtelio.jonasapp.memberapp.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtelio.jonasapp.R;
import com.galtelio.jonasapp.memberapp.Adapters.AddPhotoListAdapter;
import com.galtelio.jonasapp.memberapp.Managers.CHOWebViewClient;
import com.galtelio.jonasapp.memberapp.Model.Mapping311;
import com.galtelio.jonasapp.memberapp.Utils.CustomTypefaceSpan;
import com.galtelio.jonasapp.shared.Managers.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AddPhotoActivity extends BaseActivity {

    // rows of AddPhotoListAdapter: 0 photo, 1 add/update photo, 2 spacer, 3 description
    private static final int ADD_PHOTO_LIST_ITEMS_COUNT = 4;
    /**
     * Row positions must match the row order the adapter was built with; row 2, the spacer, has no
     * constant, so a tap on it reaches the default branch and does nothing.
     */
    private static final int ROW_PHOTO = 0;
    private static final int ROW_ADD_PHOTO = 1;
    private static final int ROW_DESCRIPTION = 3;

    /**
     * The two activity request codes differ so that onActivityResult can tell a camera result from
     * a library result; the permission code is matched only in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 2;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 100;

    /**
     * The folder and file name are fixed, so each report overwrites the photo file written for the
     * previous report in the cache directory.
     */
    private static final String REPORT_PHOTO_FOLDER = "311";
    private static final String REPORT_PHOTO_FILE_NAME = "report_photo.jpg";

    private ListView mAddPhotoItemsListView;
    private AddPhotoListAdapter mAddPhotoItemsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.setAppStatusBarColor(this);
        setContentView(R.layout.add_photo);

        // add icons
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // getLocation is called on the selected mapping without a null check, so the screen
        // expects ChooseLocationActivity to have set a mapping in AppManager before starting it.
        actionBar.setTitle(AppManager.getSelected311Mapping().getLocation());

        // If anything in building the styled title throws, the plain location title set just above
        // stays.
        try {
            SpannableStringBuilder actionBarTitle = new SpannableStringBuilder(actionBar.getTitle());
            actionBarTitle.setSpan(new CustomTypefaceSpan("", AppManager.get311Font()), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            actionBar.setTitle(actionBarTitle);
        } catch (Exception e) {}

        mAddPhotoItemsListView = findViewById(R.id.AddPhotoList);
        // The adapter is given the row count; the rows themselves show the photo and description
        // of AppManager's selected mapping.
        mAddPhotoItemsAdapter = new AddPhotoListAdapter(this, ADD_PHOTO_LIST_ITEMS_COUNT);
        mAddPhotoItemsListView.setAdapter(mAddPhotoItemsAdapter);
        mAddPhotoItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case ROW_PHOTO:
                    case ROW_ADD_PHOTO:
                        showPhotoSourceChooser();
                        break;
                    case ROW_DESCRIPTION:
                        showDescriptionInput();
                        break;
                    default:
                        break;
                }
            }
        });

        Button sendButton = findViewById(R.id.AddPhotoSendButton);
        // If the font cannot be applied, the button keeps its default typeface.
        try { sendButton.setTypeface(AppManager.get311Font()); } catch (Exception ex) { }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up only closes this screen; the selected mapping, with any photo and description
                // already entered, stays set in AppManager.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void reloadListView() {
        // Redraws the rows after the selected mapping's photo or description has changed.
        mAddPhotoItemsAdapter.notifyDataSetChanged();
    }

    private void showPhotoSourceChooser() {

        String[] photoSources = new String[]{"Take Photo", "Choose from Library"};

        // The dialog title becomes "Update Photo" when the mapping already has a photo; otherwise
        // it is "Add Photo".
        new AlertDialog.Builder(this)
                .setTitle(AppManager.hasSelected311Photo() ? "Update Photo" : "Add Photo")
                .setItems(photoSources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index in photoSources: 0 is "Take Photo", and any other
                        // index opens the library.
                        if (which == 0) {
                            takePhoto();
                        } else {
                            choosePhoto();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void takePhoto() {

        // The camera needs the permission the manifest asks for; the photo is taken once it is
        // granted (onRequestPermissionsResult).
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
            return;
        }

        startCameraForPhoto();
    }

    private void startCameraForPhoto() {

        // Without EXTRA_OUTPUT the camera returns the photo itself in the result's "data" extra.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            // The camera intent fails to start when no app handles ACTION_IMAGE_CAPTURE; the
            // member then sees an alert and the photo is left unchanged.
            showAlert("Add Photo", "No camera application is available on this device.");
        }
    }

    private void choosePhoto() {

        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream, which
        // decodePhoto relies on.
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType("image/*");
        try {
            startActivityForResult(getContentIntent, REQUEST_CODE_CHOOSE_PHOTO);
        } catch (ActivityNotFoundException e) {
            showAlert("Add Photo", "No photo library application is available on this device.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // An empty result array, as when the request is interrupted, is treated like a denial
            // and shows the alert.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraForPhoto();
            } else {
                showAlert("Functionality Limited", "Since camera access has not been granted, this app will not be able to take a photo. However, this permission access can still be changed under \"Settings -> Apps -> " + AppManager.getAppDisplayName() + " -> Permissions\".");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a missing result intent returns silently, without an alert, and
        // leaves any earlier photo in place.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        Bitmap photo = null;

        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            Bundle extras = data.getExtras();
            // The instanceof check covers both a missing "data" extra and one that is not a
            // Bitmap; either way photo stays null and the error alert is shown.
            if (extras != null && extras.get("data") instanceof Bitmap) {
                photo = (Bitmap) extras.get("data");
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            if (data.getData() != null) {
                photo = decodePhoto(data.getData());
            }
        } else {
            // Results for any other request code are ignored here.
            return;
        }

        if (photo == null) {
            showAlert("Add Photo", "There seems to be a problem updating the photo. Please try again.");
            return;
        }

        // The photo is stored on the mapping that AppManager holds, which is where sendReport
        // reads it from later.
        AppManager.getSelected311Mapping().setPhoto(photo);
        reloadListView();
    }

    // reads the picked image
    private Bitmap decodePhoto(Uri photoUri) {

        try {
            InputStream photoStream = getContentResolver().openInputStream(photoUri);
            // decodeStream returns null when the content is not an image it can decode;
            // onActivityResult then shows the error alert.
            Bitmap photo = BitmapFactory.decodeStream(photoStream);
            photoStream.close();
            return photo;
        } catch (IOException e) {
            Log.d("AddPhoto", "decodePhoto exception:" + e.getMessage() + "|");
            return null;
        }
    }

    private void showDescriptionInput() {

        final EditText descriptionEditText = new EditText(this);
        descriptionEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        descriptionEditText.setMinLines(3);
        descriptionEditText.setHint("Problem Description");
        descriptionEditText.setText(AppManager.getSelected311Mapping().getDescription());
        // Putting the cursor at the end of the existing description lets the member keep typing
        // after it.
        descriptionEditText.setSelection(descriptionEditText.getText().length());

        new AlertDialog.Builder(this)
                .setTitle("Problem Description")
                .setView(descriptionEditText)
                .setCancelable(true)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, so a description of only spaces is stored as empty.
                        // Cancel leaves the stored description untouched.
                        AppManager.getSelected311Mapping().setDescription(descriptionEditText.getText().toString().trim());
                        reloadListView();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void sendReport() {

        Mapping311 mapping = AppManager.getSelected311Mapping();

        // A description is required before sending; the photo is optional.
        if (!AppManager.hasSelected311Description()) {
            showAlert("Report a Problem", "Please enter a description of the problem.");
            return;
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL gets a one-element array, so the whole getEmailAddresses string goes into
        // the e-mail app as a single recipient entry.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mapping.getEmailAddresses()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Problem report: " + mapping.getLocation());
        emailIntent.putExtra(Intent.EXTRA_TEXT, getReportText(mapping));
        // only e-mail applications are offered
        emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));

        Uri photoUri = null;
        if (mapping.getPhoto() != null) {
            // saveReportPhoto returns null if the file cannot be written; the report is then sent
            // as plain text without an attachment.
            photoUri = saveReportPhoto(mapping.getPhoto());
        }

        if (photoUri != null) {
            emailIntent.setType("image/jpeg");
            emailIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            // Lets the receiving e-mail app read the content URI that this app's FileProvider
            // hands out.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            emailIntent.setType("message/rfc822");
        }

        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            showAlert("Report a Problem", "No e-mail application is available on this device to send the report.");
            // On failure the mapping stays selected and both screens stay open, so the member can
            // try again.
            return;
        }

        // the report is done: close the location screen and this one
        AppManager.setSelected311Mapping(null);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_activity"));
        finish();
    }

    private static String getReportText(Mapping311 mapping) {

        // For location "Pool" and description "Broken tile", the text is "Location: Pool", then a
        // blank line, then "Broken tile".
        return "Location: " + mapping.getLocation() + "\n\n" + mapping.getDescription();
    }

    // writes the photo as a JPEG file another app may read; null when it cannot be written
    private Uri saveReportPhoto(Bitmap photo) {

        File photoFolder = new File(getCacheDir(), REPORT_PHOTO_FOLDER);
        // The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
        // constructor throws and null is returned.
        photoFolder.mkdirs();
        File photoFile = new File(photoFolder, REPORT_PHOTO_FILE_NAME);

        try {
            FileOutputStream photoOutputStream = new FileOutputStream(photoFile);
            // JPEG quality 90 on the 0–100 scale; the file is overwritten on every send.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, photoOutputStream);
            photoOutputStream.close();
        } catch (IOException e) {
            Log.d("AddPhoto", "saveReportPhoto exception:" + e.getMessage() + "|");
            return null;
        }

        // getUriForFile turns the cache file into a content URI under the given authority; the
        // file must lie in a path that provider is set up to share.
        return FileProvider.getUriForFile(this, CHOWebViewClient.FILE_PROVIDER_AUTHORITY, photoFile);
    }

    private void showAlert(String title, String message) {

        // Every alert on this screen is built here, with a single OK button that only dismisses
        // it.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
