/*
 * Calls the modules through post(), which runs the main looper after BridgeWebView.postMessage.
 * Answers are read either from the returned script text or from the last sdtz.bridge.receive
 * script. Synchronous player getters answer inline as the source of a self-invoking function
 * returning the value, while the other calls answer later with a callbackId, a code and data.
 * Robolectric shadows stand in for the media player, the recorder and the camera apps:
 * ShadowMediaPlayer gets media info for a path, BusyMicrophone makes recording fail, and camera
 * results are passed by hand through CameraCallActivity. Playback positions depend on how many
 * milliseconds of main-looper time each step advances.
 */
package com.talsalio.h5lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.util.AppInfo;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Audio, Camera and Album, called as the page calls them.
 */
public class MediaModulesTest extends BridgeTestBase {

    /**
     * Methods starting with "get", and create, go to PlayerSync, whose return value is the answer.
     * Every other method goes to PlayerAsync. Every call carries requestId p1, and the test relies
     * on that id reaching the same player each time. extra is spliced in raw after requestId and
     * must begin with a comma. For example, player("seekTo", ",\"option\":{\"seek\":4}") posts
     * PlayerAsync with {"method":"seekTo","requestId":"p1","option":{"seek":4}}.
     */
    private String player(String method, String extra) {
        return post("Audio", method.startsWith("get") || method.equals("create") ? "PlayerSync" : "PlayerAsync",
                "{\"method\":\"" + method + "\",\"requestId\":\"p1\"" + extra + "}");
    }

    /**
     * Advances the main looper's clock, which moves ShadowMediaPlayer's playback forward and fires
     * its completion.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playerPlaysSeeksPausesResumesAndEnds() {
        openWebView();
        // Declares a 10000 ms track with a 100 ms preparation delay for this path. Without this
        // info, ShadowMediaPlayer has nothing to prepare from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/rain.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 100));
        // create answers null, so nothing is returned to the page.
        assertNull(player("create", ",\"option\":{\"src\":\"/music/rain.mp3\"}"));
        player("addEventListener", ",\"eventType\":\"pause\",\"callbackId\":\"onPause\"");
        player("addEventListener", ",\"eventType\":\"ended\",\"callbackId\":\"onEnded\"");
        player("play", ",\"callbackId\":\"played\"");
        // Running 100 ms covers the preparation delay, so the track is playing when the getters
        // run. Times come back in seconds, so 10000 ms reads as 10.0.
        play(100);
        assertEquals("(function(){return 10.0;})()", player("getDuration", ""));
        assertEquals("(function(){return false;})()", player("getPaused", ""));
        assertEquals("(function(){return 10.0;})()", player("getBuffered", ""));

        // The seek of 4 is in seconds. After 1000 ms more of playback the position is 5.0, as
        // asserted after stop.
        player("seekTo", ",\"option\":{\"seek\":4}");
        play(1000);
        // stop is reported through the pause listener, with keepCallback true so the page's
        // listener stays registered.
        player("stop", "");
        assertEquals("onPause", received().getString("callbackId"));
        assertTrue(received().getBooleanValue("keepCallback"));
        assertEquals("(function(){return true;})()", player("getPaused", ""));
        assertEquals("(function(){return 5.0;})()", player("getPosition", ""));

        // With the ended listener removed, the end of the track reaches the page only through the
        // callback given to play, "played".
        player("removeEventListener", ",\"eventType\":\"ended\"");
        player("resume", "");
        // Resuming at 5 s and playing 5000 ms reaches the 10 s end. The play callback then answers
        // code 200 with keepCallback false, which closes it on the page.
        play(5000);
        JSONObject end = received();
        assertEquals("played", end.getString("callbackId"));
        assertEquals(200, end.getIntValue("code"));
        assertFalse(end.getBooleanValue("keepCallback"));

        player("close", "");
        // After close the duration getter answers the integer 0, not 10.0 or 0.0.
        assertEquals("(function(){return 0;})()", player("getDuration", ""));
    }

    @Test
    public void recorderAnswersTheRecordedFilesPathOnStop() {
        openWebView();
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With an empty option the recorder picks its own path, and the file at that path must
        // exist after stop.
        post("Audio", "RecorderAsync", "{\"method\":\"record\",\"requestId\":\"r1\",\"callbackId\":\"rec\",\"option\":{}}");
        post("Audio", "RecorderAsync", "{\"method\":\"stop\",\"requestId\":\"r1\"}");
        assertEquals("rec", received().getString("callbackId"));
        assertTrue(new File(received().getJSONObject("data").getString("path")).isFile());

        // a bare file name is kept in the app's files
        post("Audio", "RecorderAsync", "{\"method\":\"record\",\"requestId\":\"r2\",\"callbackId\":\"memo\",\"option\":{\"filename\":\"memo.amr\"}}");
        post("Audio", "RecorderAsync", "{\"method\":\"stop\",\"requestId\":\"r2\"}");
        assertEquals("memo", received().getString("callbackId"));
        // AppInfo.filesDir is joined to the name without a separator, so it must already end with
        // one.
        assertEquals(AppInfo.filesDir + "memo.amr", received().getJSONObject("data").getString("path"));
    }

    /** A microphone that another app holds, as on a phone: start fails, and so does a stop without a start. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // Failing at start means the module must catch the error before it answers the record
            // callback.
            throw new IllegalStateException("microphone busy");
        }

        @Implementation
        protected void stop() {
            // stop throws too, so cleanup after the failed start cannot depend on stop succeeding.
            throw new IllegalStateException("not recording");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecorderThatCannotStartAnswersAnError() {
        openWebView();
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Throwable> crashes = new ArrayList<>();
        // Errors that escape an Rx stream go to this global handler. Collecting them lets the test
        // assert that none escaped, instead of RxJava's default handling taking over.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            post("Audio", "RecorderAsync", "{\"method\":\"record\",\"requestId\":\"r1\",\"callbackId\":\"rec\",\"option\":{}}");
            assertEquals("rec", received().getString("callbackId"));
            // The failed start answers the record callback with code -3.
            assertEquals(-3, received().getIntValue("code"));
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // The handler is static plugin state, so resetting it to null restores RxJava's
            // default for later tests.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /** The camera app answers OK: CameraCallActivity hands its output to the page's module. */
    private void cameraAnswers(String action, int requestCode) {
        // The module starts CameraCallActivity rather than the camera app. requestCode is the code
        // the module uses for that kind of capture.
        ShadowActivity.IntentForResult call = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraCallActivity.class.getName(), call.intent.getComponent().getClassName());
        assertEquals(requestCode, call.requestCode);
        CameraCallActivity camera = Robolectric.buildActivity(CameraCallActivity.class, call.intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(action, capture.getAction());
        // The capture succeeds with no data. CameraCallActivity's result code and intent are then
        // forwarded unchanged to WebViewActivity, as the system would deliver them.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(call.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void cameraCapturesAnImageAndAVideoIntoDcim() {
        openWebView();
        // Without FEATURE_CAMERA_ANY the module refuses at once, as the next test shows.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // BridgeTestBase points this public directory at the shared temporary storage.
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

        post("Camera", "captureImage", "{\"callbackId\":\"photo\"}");
        cameraAnswers(MediaStore.ACTION_IMAGE_CAPTURE, 102);
        assertEquals("photo", received().getString("callbackId"));
        String photo = received().getJSONObject("data").getString("file");
        // The answer gives a file path under DCIM ending in .jpg, not a content URI.
        assertTrue(photo.startsWith(dcim + "/") && photo.endsWith(".jpg"));

        post("Camera", "recordVideo", "{\"callbackId\":\"video\"}");
        // Video uses the video capture action and request code 103, where images use 102.
        cameraAnswers(MediaStore.ACTION_VIDEO_CAPTURE, 103);
        assertEquals("video", received().getString("callbackId"));
        assertTrue(received().getJSONObject("data").getString("file").startsWith(dcim + "/"));
    }

    @Test
    public void cameraAnswersErrorsWithoutACameraAndWhenRefused() {
        openWebView();
        post("Camera", "captureImage", "{\"callbackId\":\"c1\"}");
        // No camera feature is reported, so captureImage answers -1 straight away.
        assertEquals(-1, received().getIntValue("code"));

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        post("Camera", "captureImage", "{\"callbackId\":\"c2\"}");
        // A camera is now present but no permission has been granted, so the module asks the
        // activity for permissions. Every requested permission is answered as denied and handed to
        // the activity, as the system would do.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        idle();
        assertEquals("c2", received().getString("callbackId"));
        // The refusal answers the same callback, c2, with code 20001.
        assertEquals(20001, received().getIntValue("code"));
    }

    @Test
    public void albumPickAnswersThePathOrACancel() {
        openWebView();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        post("Album", "pick", "{\"callbackId\":\"pick1\",\"option\":{\"filter\":\"image\"}}");
        // pick starts a chooser whose EXTRA_INTENT holds the actual picker.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", picker.getType());
        // A file URI is answered as its path, with the scheme dropped.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/field.jpg")));
        assertEquals("/sdcard/DCIM/field.jpg", received().getJSONObject("data").getString("file"));

        post("Album", "pick", "{\"callbackId\":\"pick2\"}");
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", picker.getType());
        assertArrayEquals(new String[]{"image/*", "video/*"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("pick2", received().getString("callbackId"));
        // A cancelled pick answers -4 on the same callback.
        assertEquals(-4, received().getIntValue("code"));
    }

    @Test
    public void albumSavesALocalFileIntoDcimAndRefusesAnEmptyOrPrivatePath() throws Exception {
        openWebView();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File source = new File(Environment.getExternalStorageDirectory(), "harvest.jpg");
        // Three bytes are enough to check the copy by its length.
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        post("Album", "save", "{\"callbackId\":\"s1\",\"imgPath\":\"" + source.getAbsolutePath() + "\"}");
        assertEquals(200, received().getIntValue("code"));
        // The copy keeps the source file's name inside DCIM.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "harvest.jpg");
        assertEquals(3, saved.length());

        // An empty path answers -1.
        post("Album", "save", "{\"callbackId\":\"s2\",\"imgPath\":\"\"}");
        assertEquals(-1, received().getIntValue("code"));

        // A file in the app's private files directory is refused with -1, and no copy of it
        // appears in DCIM.
        File secret = new File(activity.getFilesDir(), "account.xml");
        Files.write(secret.toPath(), new byte[]{4});
        post("Album", "save", "{\"callbackId\":\"s3\",\"imgPath\":\"" + secret.getAbsolutePath() + "\"}");
        assertEquals("s3", received().getString("callbackId"));
        assertEquals(-1, received().getIntValue("code"));
        assertFalse(new File(saved.getParentFile(), "account.xml").exists());
    }
}
