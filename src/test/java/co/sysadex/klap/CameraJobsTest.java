/*
 * Drives the camera part of a contest's photo screen against Device, a shadow that keeps
 * Robolectric's fake cameras but refuses to open an id past the added ones and rejects parameters
 * whose focus mode the camera does not list. Each test adds its cameras with addCamera before any
 * screen opens, because a camera is already open right after openPhotoScreen returns. The first
 * test follows a working back and front camera through to an upload. The second makes the camera
 * switch fail, on the contest's photo screen and on the profile photo screen, and checks the
 * fall-back to choosing a photo.
 */
package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The camera in TakePhotoFragment, on the photo screen of a contest. */
@Config(shadows = CameraJobsTest.Device.class)
public class CameraJobsTest extends AppTestBase {

    /**
     * The device: Robolectric's camera, whose cameras are those added with addCameraInfo; opening
     * one the device lacks fails as Android's Camera.open does. Only back cameras have
     * continuous-picture focus, and setParameters refuses a focus mode the camera lacks.
     */
    @Implements(Camera.class)
    public static class Device extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Camera ids run from 0 to getNumberOfCameras() - 1, a count of the infos added so
            // far: with ids 0 and 1 added, open(1) succeeds and open(2) throws, and with only id 0
            // added, open(1) throws.
            if (cameraId >= Camera.getNumberOfCameras()) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // The shadow's own open does the work; the checks around it only add this device's
            // limits.
            Camera camera = ShadowCamera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // The facing read back is the one addCamera stored, so a camera added as front never
            // gets the focus list below.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // getSupportedFocusModes parses this comma-separated key, so a back camera reports
                // auto and continuous-picture and the app can choose continuous-picture for it.
                camera.getParameters().set("focus-mode-values", "auto,continuous-picture");
            }
            return camera;
        }

        @Implementation
        protected void setParameters(Camera.Parameters params) {
            // A front camera got no focus list from open, so asking it for continuous-picture
            // throws here; the first test depends on the app still opening that camera.
            if (!params.getSupportedFocusModes().contains(params.getFocusMode())) {
                throw new RuntimeException("setParameters failed");
            }
            // Only parameters that pass the check reach the shadow, so later getParameters calls
            // show the last accepted flash and focus modes.
            super.setParameters(params);
        }
    }

    /**
     * Registers a camera id with the given facing and a 90-degree orientation. Call it before the
     * photo screen opens, because that screen opens a camera at once.
     */
    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Opens Beach from Home and taps "take photo". */
    static PhotoActivity openPhotoScreen(MenuActivity home) {
        ContestActivity contest = ContestJobsTest.openBeach(home);
        contest.findViewById(R.id.ll_take_photo).performClick();
        // The photo screen is whatever activity the tap started from the contest.
        return next(contest, PhotoActivity.class);
    }

    @Test
    public void takesAPhotoWithTheFrontCameraAndTheFlash() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        PhotoActivity photo = openPhotoScreen(signIn("100003"));
        // Flash support is declared on the package manager before the flash button is first
        // tapped.
        shadowOf(photo.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        TakePhotoFragment camera = photo.takePhotoFragment;
        View buttons = camera.getView();
        // Right after the screen opens, camera 0, the back one, is open and its preview is the
        // camera view's first child.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.cameraView.getChildAt(0) instanceof CameraPreview);
        // Continuous-picture is possible only because Device.open gave the back camera that focus
        // mode.
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.mCamera.getParameters().getFocusMode());

        // The front camera lacks continuous-picture focus and still opens.
        buttons.findViewById(R.id.change_camera_button).performClick();
        // The switch opens camera 1 and rebuilds the preview for it, while the tab stays on taking
        // a photo.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.cameraView.getChildAt(0) instanceof CameraPreview);
        assertEquals(photo.takePhotoTab, photo.getSupportActionBar().getSelectedTab());
        // Two taps toggle the flash, first on with the flash_on background, then off with the
        // flash_of background, and the front camera stays the open one throughout.
        buttons.findViewById(R.id.flash_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.mCamera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, shadowOf(buttons.findViewById(R.id.flash_button).getBackground()).getCreatedFromResId());
        buttons.findViewById(R.id.flash_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.mCamera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_of, shadowOf(buttons.findViewById(R.id.flash_button).getBackground()).getCreatedFromResId());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // An empty title is the contest's name.
        ((EditText) photo.findViewById(R.id.et_photo_title)).setText("");
        // The shutter sends the photo, and the screen finishes with RESULT_OK.
        buttons.findViewById(R.id.take_photo_button).performClick();
        waitFor(photo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        // The upload read first with carla's token carries Beach both as its title and as its
        // contest name.
        JSONObject upload = array(photo, "images/uploads.json", "token-carla").getJSONObject(0);
        assertEquals("Beach", upload.getString("title"));
        assertEquals("Beach", upload.getString("contest_name"));
    }

    @Test
    public void aCameraThatFailsShowsTheMessageAndOpensChoosingAPhoto() {
        // Only camera 0 is added, so the switch, which opened camera 1 in the first test, makes
        // Device.open throw.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        MenuActivity home = signIn("100003");
        PhotoActivity photo = openPhotoScreen(home);
        photo.takePhotoFragment.getView().findViewById(R.id.change_camera_button).performClick();
        // The failure shows this toast, selects the choose-photo tab and starts a content picker
        // straight away.
        assertEquals("There was a problem with your camera, try again!", ShadowToast.getTextOfLatestToast());
        assertEquals(photo.choosePhotoTab, photo.getSupportActionBar().getSelectedTab());
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // Choosing nothing comes back to the camera tab, and nothing is sent.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(photo.takePhotoTab, photo.getSupportActionBar().getSelectedTab());
        assertTrue(!photo.isFinishing());
        // With no camera open, the shutter does nothing.
        photo.takePhotoFragment.getView().findViewById(R.id.take_photo_button).performClick();
        assertTrue(!photo.isFinishing());

        // The same on the profile photo screen (Profile, tap the picture).
        ShadowToast.reset();
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 1, 0);
        // Drawer row 1 is Profile; waiting for iv_profile lets that fragment's view come up before
        // the picture is tapped.
        waitFor(() -> home.findViewById(R.id.iv_profile) != null);
        home.findViewById(R.id.iv_profile).performClick();
        // The profile photo screen has its own TakePhotoFragment, and it handles the failed switch
        // the same way.
        ProfilePhotoActivity profilePhoto = next(home, ProfilePhotoActivity.class);
        profilePhoto.takePhotoFragment.getView().findViewById(R.id.change_camera_button).performClick();
        assertEquals("There was a problem with your camera, try again!", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(profilePhoto).getNextStartedActivity().getAction());
    }
}
