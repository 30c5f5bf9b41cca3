/*
 * Shows a live camera preview inside a frame and takes photos, handing the JPEG bytes to the host
 * activity. activity_type picks the host: PhotoActivity when it is 1, ProfilePhotoActivity
 * otherwise. onAttach stores that host, and onCreateView opens the camera, sizes the button bar
 * once layout is done, and wires the buttons. Every camera change (switching lens, toggling flash)
 * goes through loadCamera, which first releases the open camera with removeCamera and then reopens
 * cameraId with fresh parameters. Pictures come back through mPicture, which forwards them with
 * the camera id.
 */
package co.sysadex.klap;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

/**
 * A simple {@link Fragment} subclass that shows the camera preview and takes photos.
 */
public class TakePhotoFragment extends Fragment
{
    /**
     * Only one of these two host references is set, chosen by activity_type in onAttach; every
     * other method reads the same one.
     */
    PhotoActivity mActivity;
    ProfilePhotoActivity mActivity2;

    // add device camera mCamera reference
    public Camera mCamera;

    // mPreview is a placeholder to draw the result mCamera preview on the screen
    public CameraPreview mPreview;

    public FrameLayout cameraView;

    /**
     * Must be set before the fragment is attached, because onAttach casts the activity according
     * to this value.
     */
    public int activity_type = 1;

    RelativeLayout layout;

    public int cameraId;

    public boolean flash_on;

    /**
     * Set to true once the view has been built and the camera opened.
     */
    public boolean opened;


    Tracker tracker;
    String google_analytics_enabled = "";

    /**
     * Reads PhotoActivity's static tracker at construction time, so it holds whatever that field
     * contains when the fragment is created.
     */
    public TakePhotoFragment()
    {
        tracker = PhotoActivity.tracker;

    }
    /**
     * Each time the view is built, the camera resets to id 0 with flash off, so a switched lens or
     * flash setting is not kept across view rebuilds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment

        layout = (RelativeLayout) inflater.inflate(
                R.layout.fragment_take_photo, container, false);


        cameraView = (FrameLayout) layout.findViewById(R.id.camera_preview);

        cameraId = 0;

        flash_on = false;

        // Opens the camera before layout finishes; the preview is added to cameraView, whose size
        // is only known later in the layout listener.
        loadCamera();

        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself first, so the button sizing runs once rather than on
                // every layout pass.
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int width = cameraView.getMeasuredWidth();
                int height =  cameraView.getMeasuredHeight();

                // Gives the buttons whatever height is left below a square preview. For example, a
                // 1080-wide and 1920-high camera frame leaves 840 for the bar.
                int buttons_height = height- width;

                LinearLayout camera_buttons = (LinearLayout) layout.findViewById(R.id.camera_buttons);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)camera_buttons.getLayoutParams();

                params.height = buttons_height;

                camera_buttons.setLayoutParams(params);
            }
        });

        getButtonsEvents();

        opened = true;

        // Tells the host that tab 2 is showing.
        if( activity_type == 1 ){
            mActivity.tab = 2;
        }else{
            mActivity2.tab = 2;
        }
        return layout;
    }

    private void getButtonsEvents(){

        Button take_photo =  (Button)layout.findViewById(R.id.take_photo_button);
        Button change_camera =  (Button)layout.findViewById(R.id.change_camera_button);
        Button flash =  (Button)layout.findViewById(R.id.flash_button);
        take_photo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.w("BUTTONs", "Takr photo");
                // get an image from the camera; none is held after it failed to open
                if( mCamera != null ){
                    mCamera.takePicture(null, null, mPicture);
                }
            }
        });

        change_camera.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.w("BUTTONs", "change camera");

                // Flips between ids 0 and 1, so only the first two cameras can be reached.
                if( cameraId == 0 ){
                    cameraId = 1;
                }else{
                    cameraId = 0;
                }
                // Reopening is required because the open camera object is bound to a single id.
                loadCamera();
            }
        });

        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("BUTTONs", "flash");
                // Toggles the flag and swaps the button drawable. The flash mode itself only
                // reaches the hardware in loadCamera, hence the reload below.
                if( flash_on ) {
                    flash_on = false;
                    if( activity_type == 1 ){
                        flash.setBackground(mActivity.getResources().getDrawable(R.drawable.flash_of));
                    }else{
                        flash.setBackground(mActivity2.getResources().getDrawable(R.drawable.flash_of));
                    }
                }else{
                    flash_on = true;
                    if( activity_type == 1 ){
                        flash.setBackground(mActivity.getResources().getDrawable(R.drawable.flash_on));
                    }else{
                        flash.setBackground(mActivity2.getResources().getDrawable(R.drawable.flash_on));
                    }
                }

                loadCamera();
            }
        });
    }

    /**
     * Does nothing when no camera is held. Otherwise it detaches the preview view, stops the
     * preview, swaps in a camera-less CameraPreview and releases the device.
     */
    public void removeCamera(){
        if( mCamera != null ) {
            cameraView.removeView(mPreview);
            mCamera.stopPreview();
            if( activity_type == 1 ){
                mPreview = new CameraPreview( mActivity , null );
            }else{
                mPreview = new CameraPreview( mActivity2 , null );
            }
            mCamera.release();
            // Clearing the field makes repeated calls no-ops and keeps the take-photo button from
            // using a released camera.
            mCamera = null;
        }
    }

    /**
     * Creates new camera instance.
     */
    public void loadCamera(){

        // Camera.open and the parameter calls report failures as RuntimeException, so the whole
        // sequence shares one catch.
        try
        {
            removeCamera();
            // get Camera instance [0,1]=[back,front]
            mCamera = Camera.open(cameraId);

            mCamera.startPreview();

            Camera.Parameters params = mCamera.getParameters();

            // The parameters are only prepared here; none of them apply until setParameters below.
            params.set("orientation", "portrait");
            params.setJpegThumbnailSize(320, 240);

            boolean has_flash;

            if( activity_type == 1 ){
                has_flash = mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            }else{
                has_flash = mActivity2.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            }

            // Flash is turned on only when the user asked for it and the device reports a flash;
            // otherwise it is forced off.
            if (flash_on && has_flash) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            // Rotates the preview by 90 degrees so that a portrait screen shows it upright.
            mCamera.setDisplayOrientation( 90 );

            // modifing the parameters; a camera (often the front one) without continuous-picture
            // focus keeps its own focus mode, since setParameters refuses an unsupported one.
            if( params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ){
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            mCamera.setParameters(params);

            if( activity_type == 1 ){
                mPreview = new CameraPreview( mActivity , mCamera );
            }else{
                mPreview = new CameraPreview( mActivity2 , mCamera );
            }

            cameraView.addView(mPreview);

        }catch (RuntimeException e){
            // On failure the user sees a short message and the host switches to its choose-photo
            // tab instead.
            if( activity_type == 1 ){
                Toast.makeText(mActivity, "There was a problem with your camera, try again!", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(mActivity2, "There was a problem with your camera, try again!", Toast.LENGTH_SHORT).show();
            }
            (activity_type == 1 ? mActivity : mActivity2).choosePhotoTab.select();
        }
    }

    /**
     * Passed as the JPEG callback of takePicture, so data holds the compressed image.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback()
    {

        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            if( activity_type == 1 ){
                // Passes cameraId along so the host knows which camera produced the picture.
                mActivity.photo_taken(data, cameraId);
            }else{
                mActivity2.photo_taken(data, cameraId);
            }
        }
    };


    /**
     * Casting to the wrong host type throws ClassCastException, so activity_type has to match the
     * activity the fragment is attached to.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if( activity_type == 1 ){
            mActivity = (PhotoActivity) activity;
        }else{
            mActivity2 = (ProfilePhotoActivity) activity;
        }

    }

}
