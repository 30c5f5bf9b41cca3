package co.sysadex.klap;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Enters a photo into a contest. Two action-bar tabs: "Take photo" shows TakePhotoFragment (the
 * camera), which calls photo_taken; "Choose photo" opens the system picker. The photo is
 * turned upright and cut square (camera) or scaled down (gallery), and uploaded as a base64 JPEG
 * with POST images.json; on success the activity returns RESULT_OK to ContestActivity.
 * ProfilePhotoActivity extends this class and changes only where the photo goes.
 */
public class PhotoActivity extends ActionBarActivity {

    /** Read by TakePhotoFragment's constructor, so it is set before the fragment is made. */
    public static Tracker tracker;
    /** 2 while the camera tab shows (set by TakePhotoFragment), 1 after choosing from the gallery. */
    public int tab;
    /** Selected by TakePhotoFragment when the camera fails. */
    public ActionBar.Tab choosePhotoTab;
    ActionBar.Tab takePhotoTab;
    TakePhotoFragment takePhotoFragment;
    boolean camera_released = false;

    static final int REQUEST_CHOOSE_PHOTO = 2001;
    /** Longest side of an uploaded photo, in pixels. */
    static final int MAX_SIDE = 1024;

    Contest contest;
    EditText et_title;
    String photo_title;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tracker = MenuActivity.tracker;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        progressDialog = MyCustomProgressDialog.ctor(this);
        et_title = (EditText) findViewById(R.id.et_photo_title);
        contest = (Contest) getIntent().getSerializableExtra(MenuActivity.RESULT_CONTEST_OBJECT);
        if (contest != null) {
            setTitle(contest.getName());
            et_title.setText(contest.getName());
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab selected, FragmentTransaction ft) {
                if (selected == choosePhotoTab) {
                    choosePhoto();
                    return;
                }
                // The camera fragment is made once and stays; activity_type must be set before
                // it attaches.
                if (takePhotoFragment == null) {
                    takePhotoFragment = (TakePhotoFragment) getSupportFragmentManager().findFragmentByTag("take_photo");
                }
                if (takePhotoFragment == null) {
                    takePhotoFragment = new TakePhotoFragment();
                    takePhotoFragment.activity_type = activityType();
                    ft.add(R.id.photo_container, takePhotoFragment, "take_photo");
                }
            }

            @Override
            public void onTabUnselected(ActionBar.Tab unselected, FragmentTransaction ft) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab reselected, FragmentTransaction ft) {
                if (reselected == choosePhotoTab) {
                    choosePhoto();
                }
            }
        };
        // Both tabs exist before the first one is added (and selected).
        takePhotoTab = actionBar.newTab().setText(R.string.photo_screen_take).setTabListener(tabListener);
        choosePhotoTab = actionBar.newTab().setText(R.string.photo_screen_choose).setTabListener(tabListener);
        actionBar.addTab(takePhotoTab);
        actionBar.addTab(choosePhotoTab);
    }

    /** TakePhotoFragment.activity_type for this host: 1 = PhotoActivity. */
    int activityType() {
        return 1;
    }

    void choosePhoto() {
        tab = 1;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.photo_screen_no_picker, Toast.LENGTH_SHORT).show();
        }
    }

    /** Called by TakePhotoFragment with the camera's JPEG; cameraId 1 is the front camera. */
    public void photo_taken(byte[] data, int cameraId) {
        new AsyncTaskUpload(data, cameraId, null).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_PHOTO) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                new AsyncTaskUpload(null, 0, data.getData()).execute();
            } else {
                takePhotoTab.select();
            }
        }
    }

    // TakePhotoFragment keeps the camera until it reloads it, so the host frees it while away.
    @Override
    protected void onPause() {
        super.onPause();
        if (takePhotoFragment != null && takePhotoFragment.mCamera != null) {
            takePhotoFragment.removeCamera();
            camera_released = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera_released) {
            camera_released = false;
            takePhotoFragment.loadCamera();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the photo as JPEG bytes of at most MAX_SIDE pixels a side. A camera photo (uri null)
     * is cut square from its centre and turned 90 degrees, as the preview shows it; the front
     * camera's is mirrored first, so it comes out as the (mirrored) preview did. A gallery photo
     * is only scaled down. Null if the photo cannot be decoded.
     */
    byte[] preparePhoto(byte[] data, int cameraId, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(data, uri, options);
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = decode(data, uri, options);
        if (source == null) {
            return null;
        }
        int x = 0, y = 0;
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        if (uri == null) {
            if (cameraId == 1) {
                matrix.postScale(-1, 1);
            }
            matrix.postRotate(90);
            int side = Math.min(width, height);
            x = (width - side) / 2;
            y = (height - side) / 2;
            width = side;
            height = side;
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(width, height));
        matrix.postScale(scale, scale);
        Bitmap photo = Bitmap.createBitmap(source, x, y, width, height, matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private Bitmap decode(byte[] data, Uri uri, BitmapFactory.Options options) throws IOException {
        if (uri == null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Runs on the upload task's worker thread. POST images.json into the contest. */
    JSONObject upload(String base64) {
        return ContestActivity.requestObject(this, "images.json", RestClient.RequestMethod.POST,
                "contest_id", contest.getId(), "image[title]", photo_title, "image[file]", base64);
    }

    /** The upload was accepted. */
    void uploaded(JSONObject result) {
        Toast.makeText(getApplicationContext(), result.optString("message"), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    //ASYNC TASK prepare and upload the photo
    public class AsyncTaskUpload extends AsyncTask<String, Integer, JSONObject> {

        byte[] data;
        int cameraId;
        Uri uri;
        boolean unreadable;

        public AsyncTaskUpload(byte[] _data, int _cameraId, Uri _uri) {
            data = _data;
            cameraId = _cameraId;
            uri = _uri;
            // The title is read here, on the UI thread; an empty one falls back to the contest name.
            photo_title = et_title.getText().toString().trim();
            if (photo_title.length() == 0 && contest != null) {
                photo_title = contest.getName();
            }
            progressDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... params) {
            try {
                byte[] jpeg = preparePhoto(data, cameraId, uri);
                if (jpeg != null) {
                    return upload(Base64.encodeToString(jpeg, Base64.NO_WRAP));
                }
                Log.e("AsyncTaskUpload", "the photo could not be decoded");
            } catch (Exception | OutOfMemoryError e) {
                Log.e("AsyncTaskUpload", "Exception... " + e);
            }
            unreadable = true;
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Log.e("AsyncTaskUpload", "progressDialog " + e);
            }
            APIErrorsHandler apiErrorsHandler = new APIErrorsHandler(PhotoActivity.this);
            if (apiErrorsHandler.checkResultForJSONObject(result, "",
                    unreadable ? getString(R.string.photo_screen_unreadable) : "")) {
                uploaded(result);
                return;
            }
            if (result != null && result.has("message")) {
                Toast.makeText(getApplicationContext(), result.optString("message"), Toast.LENGTH_SHORT).show();
            }
            if (uri == null && takePhotoFragment != null) {
                // takePicture stopped the preview: start the camera again for another try.
                takePhotoFragment.loadCamera();
            }
        }
    }
}
