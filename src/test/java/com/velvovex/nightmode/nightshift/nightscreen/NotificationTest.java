/*
 * Drives the control notification and its three buttons the way the system would. Broadcasts go
 * through the app and the main looper, and the posted notification's RemoteViews are inflated to
 * read label colours. Robolectric only records service starts and keeps the running-services list
 * empty, so tests create My_Service themselves to register the receivers, and they use
 * Host.overlayRunning to make the overlay look started. Pausing the main screen sets "status" to
 * "false", which turns the flash and app buttons toward opening that screen. The permission screen
 * gets its results fed in by hand.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import unnamed.DefaultTimes;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The main screen is kept so tests can pause it, which writes "false" to "status" for the
     * receivers to read.
     */
    public ActivityController<NightShiftmode_Night_Shift> main;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(NightShiftmode_Night_Shift.class).setup();
        // Clearing the started services drops the My_Service start made by onCreate, so
        // nextStarted only sees starts made by the test itself.
        shadowOf(Host.app()).clearStartedServices();
    }

    public static Notification posted() {
        NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Once the notification is cancelled, the lookup by its id gives null.
        return shadowOf(nm).getNotification(DefaultTimes.NOTIFICATION_ID);
    }

    /** Whether the posted notification shows the item's label in the "active" HavelockBlue. */
    public static boolean highlighted(int label) {
        Notification notification = posted();
        assertEquals(R.layout.nightshift_notificationlayout, notification.contentView.getLayoutId());
        // Applying the RemoteViews onto a throwaway FrameLayout inflates real views, so the
        // label's actual text colour can be read.
        TextView text = notification.contentView.apply(Host.app(), new FrameLayout(Host.app())).findViewById(label);
        return text.getCurrentTextColor() == ContextCompat.getColor(Host.app(), R.color.HavelockBlue);
    }

    public static void broadcast(String action) {
        Host.app().sendBroadcast(new Intent(action));
        // sendBroadcast only queues delivery on the main looper; idling runs the receivers before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesPostAndCancelTheNotificationAndTheOverlayRepostsIt() {
        // Each click on the main switch flips its checked state first, so the first click posts
        // the notification and the second cancels it.
        NightShiftmode_Night_Shift.notificationSwitch.performClick();
        assertNotNull(posted());
        assertEquals("true", Host.prefs().getString("notiS", ""));
        NightShiftmode_Night_Shift.notificationSwitch.performClick();
        assertNull(posted());
        assertEquals("false", Host.prefs().getString("notiS", ""));

        // The settings toggle posts the same notification. No overlay is running yet, so the
        // night-mode label is not highlighted.
        NightShiftmode_Setting setting = Robolectric.buildActivity(NightShiftmode_Setting.class).setup().get();
        setting.notificationToggle.performClick();
        assertFalse(highlighted(R.id.tmode));
        assertEquals("true", Host.prefs().getString("notiS", ""));

        // Starting the overlay reposts the notification with the night-mode label highlighted, and
        // destroying the overlay reposts it plain.
        ServiceController<NightShiftmode_Overlay_Service> overlay = OverlayTest.runOverlay();
        assertTrue(highlighted(R.id.tmode));
        overlay.destroy();
        assertFalse(highlighted(R.id.tmode));

        setting.notificationToggle.performClick();
        assertNull(posted());
        assertEquals("false", Host.prefs().getString("notiS", ""));
    }

    @Test
    public void nightModeButtonTogglesTheOverlay() {
        // The start requested in openMain was only recorded, so the receivers exist only once the
        // service is created here.
        Robolectric.buildService(NightShiftmode_My_Service.class).create();
        broadcast("button_clicked");
        // No overlay is running, so the button starts the overlay and checks the main switch.
        assertEquals(NightShiftmode_Overlay_Service.class.getName(), Host.nextStarted());
        assertTrue(NightShiftmode_Night_Shift.manualSwitch.isChecked());

        // Once the overlay is listed as running, the same button stops it and unchecks the switch.
        Host.overlayRunning(true);
        broadcast("button_clicked");
        assertEquals(NightShiftmode_Overlay_Service.class.getName(), Host.nextStopped());
        assertFalse(NightShiftmode_Night_Shift.manualSwitch.isChecked());
    }

    @Test
    public void flashButtonTogglesTheTorchWithCameraPermission() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildService(NightShiftmode_My_Service.class).create();
        broadcast("flash_clicked"); // no camera yet: the torch stays off
        assertFalse(Host.prefs().getBoolean("isFlashOn", false));
        assertFalse(highlighted(R.id.tflash));

        // A camera with id "0" gives the torch something to switch; each later click flips both
        // the torch and "isFlashOn".
        CameraManager cameras = (CameraManager) Host.app().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        broadcast("flash_clicked");
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(Host.prefs().getBoolean("isFlashOn", false));
        assertTrue(highlighted(R.id.tflash));

        broadcast("flash_clicked");
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertFalse(Host.prefs().getBoolean("isFlashOn", true));
        assertFalse(highlighted(R.id.tflash));
    }

    @Test
    public void flashButtonOnOlderDevicesReleasesTheCameraItOpened() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildService(NightShiftmode_My_Service.class).create();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to Lollipop MR1, so the receiver takes its android.hardware.Camera
        // path instead of CameraManager; the finally block restores the real value for later
        // tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            // Without FEATURE_CAMERA_FLASH, the camera the receiver opened is released straight
            // away.
            shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
            broadcast("flash_clicked");
            assertTrue(shadowOf(NightShiftmode_Flashlistener.camera).isReleased());

            shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
            broadcast("flash_clicked");
            // The reference is kept because the next time the camera is opened, the static field
            // is replaced.
            Camera torch = NightShiftmode_Flashlistener.camera;
            assertTrue(shadowOf(torch).isPreviewing());
            assertTrue(Host.prefs().getBoolean("isFlashOn", false));
            broadcast("flash_clicked");
            assertTrue(shadowOf(torch).isReleased());
            assertFalse(Host.prefs().getBoolean("isFlashOn", true));
            broadcast("flash_clicked"); // on again, with a camera opened anew
            assertTrue(shadowOf(NightShiftmode_Flashlistener.camera).isPreviewing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void flashButtonWithoutCameraPermissionRechecksThroughTheMainScreen() {
        // With the camera permission denied and the main screen paused, the flash button reopens
        // the main screen with "flash" set to "recheck".
        shadowOf(Host.app()).denyPermissions(Manifest.permission.CAMERA);
        main.pause();
        Robolectric.buildService(NightShiftmode_My_Service.class).create();
        broadcast("flash_clicked");
        Intent reopen = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(NightShiftmode_Night_Shift.class.getName(), reopen.getComponent().getClassName());
        assertEquals("recheck", reopen.getStringExtra("flash"));

        // Opening the main screen with that intent makes onCreate start the permission screen,
        // carrying an intent back to the main screen.
        NightShiftmode_Night_Shift recheck = Robolectric.buildActivity(NightShiftmode_Night_Shift.class, reopen).setup().get();
        Intent ask = shadowOf(recheck).getNextStartedActivity();
        assertEquals(NightShiftmode_RequestPermissions_Activity.class.getName(), ask.getComponent().getClassName());
        assertNotNull(ask.getParcelableExtra("previous_intent"));
    }

    @Test
    public void appButtonOpensTheMainScreenOrClosesTheShade() {
        Robolectric.buildService(NightShiftmode_My_Service.class).create();
        broadcast("goapp_clicked");
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        // While the main screen shows, "status" is "true", so the app button only closes the
        // notification shade and starts no activity.
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, sent.get(sent.size() - 1).getAction());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // Once paused, "status" is "false", so the same button starts the main screen.
        main.pause();
        broadcast("goapp_clicked");
        assertEquals(NightShiftmode_Night_Shift.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The host answers the screen's permission request for the user. */
    public static void answer(NightShiftmode_RequestPermissions_Activity screen, int result) {
        // This builds the result the system's permission dialog would return and dispatches it
        // through the activity's result path, so the screen's permission callback runs with the
        // given result.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, data);
    }

    @Test
    public void permissionScreenAsksForCameraThenReturns() {
        Intent previous = new Intent(Host.app(), NightShiftmode_Night_Shift.class);
        Intent intent = new Intent(Host.app(), NightShiftmode_RequestPermissions_Activity.class).putExtra("previous_intent", previous);
        NightShiftmode_RequestPermissions_Activity screen =
                Robolectric.buildActivity(NightShiftmode_RequestPermissions_Activity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // When a rationale may be shown, a denial makes the screen ask again (a new request
        // object) and stay open.
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(screen, PackageManager.PERMISSION_DENIED);
        assertTrue(asked != shadowOf(screen).getLastRequestedPermission());
        assertFalse(screen.isFinishing());

        // denied with "don't ask again": the system would refuse each new request at once
        NightShiftmode_RequestPermissions_Activity refused =
                Robolectric.buildActivity(NightShiftmode_RequestPermissions_Activity.class, intent).setup().get();
        asked = shadowOf(refused).getLastRequestedPermission();
        // When no rationale may be shown, a denial makes no new request and finishes the screen.
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answer(refused, PackageManager.PERMISSION_DENIED);
        assertTrue(asked == shadowOf(refused).getLastRequestedPermission());
        assertTrue(refused.isFinishing());

        // Granting starts the stored previous intent, the main screen here, and finishes.
        answer(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals(NightShiftmode_Night_Shift.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
