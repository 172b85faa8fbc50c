/*
 * Checks the permission flows that BasePromissionActivity runs inside HomeActivity.
 * chackPromission takes one permission or an array, a listener and a request code. It answers at
 * once when everything is granted; otherwise it shows an explanation dialog first when a rationale
 * is due, or goes straight to the system request. System results and returns from the settings
 * screen are routed by request code to the listener registered for it. Single-permission results
 * use the single-permission callback, and array results use the array one.
 */
package com.obdetra.map.ui.base;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.obdetra.map.R;
import com.obdetra.map.TestSupport;
import com.obdetra.map.dialog.YesNoNomalDialog;
import com.obdetra.map.listener.PromissionListener;
import com.obdetra.map.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * BasePromissionActivity's permission flows, as HomeActivity runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    /** Writes down each answer that the activity gives. */
    static class Recorder implements PromissionListener {
        /**
         * Entries look like "perm=true", or "[perms]=false not [denied]" for the array callback.
         */
        final List<String> answers = new ArrayList<>();
        /**
         * The permissions the activity rechecks when it returns from the settings screen.
         */
        String[] recheck;

        @Override
        public void obtionPromission(String promission, boolean granted) {
            answers.add(promission + "=" + granted);
        }

        @Override
        public void obtionPromission(String[] promissions, boolean grantedAll, String[] notGranted) {
            // notGranted prints as "null" when everything was granted.
            answers.add(Arrays.toString(promissions) + "=" + grantedAll + " not " + Arrays.toString(notGranted));
        }

        @Override
        public String[] getPromission() {
            return recheck;
        }
    }

    /**
     * Reads the explanation text shown in the dialog.
     */
    private static String content(YesNoNomalDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void missingStoragePermissionIsAskedForAndGrantingItChecksForUpdates() throws Exception {
        StandInServer server = TestSupport.server();
        // With no permissions and no rationale due, the system request comes at once, with code
        // 0x11 for write storage only, and no dialog is shown.
        HomeActivity home = TestSupport.startHome();
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(0x11, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Granting it starts the update check, which shows up as a request at the server.
        home.onRequestPermissionsResult(0x11, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(TestSupport.idleUntil(() -> !server.requests.isEmpty()));
    }

    @Test
    public void rationaleIsExplainedBeforeTheSystemRequest() {
        // A due rationale puts the explanation dialog first, and nothing is requested until its ok
        // button is pressed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        HomeActivity home = TestSupport.startHome();
        YesNoNomalDialog dialog = (YesNoNomalDialog) ShadowDialog.getLatestDialog();
        assertTrue(content(dialog).startsWith("为了能正常使用APP，请开启存储空间权限"));
        assertNull(shadowOf(home).getLastRequestedPermission());

        dialog.findViewById(R.id.bt_ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(0x11, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void systemAnswersReachTheListenerOfTheirCode() {
        HomeActivity home = TestSupport.startHome(WRITE_EXTERNAL_STORAGE);
        Recorder listener = new Recorder();
        // Answers for code 7 reach this listener. CAMERA denied gives false with [CAMERA] not
        // granted; both granted give true with null; a result for CAMERA alone uses the single
        // form.
        home.chackPromission(new String[]{CAMERA, READ_PHONE_STATE}, listener, 7);
        home.onRequestPermissionsResult(7, new String[]{CAMERA, READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        home.onRequestPermissionsResult(7, new String[]{CAMERA, READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        home.onRequestPermissionsResult(7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A code that nobody registered is passed on and reaches no listener.
        home.onRequestPermissionsResult(8, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(Arrays.asList(
                "[" + CAMERA + ", " + READ_PHONE_STATE + "]=false not [" + CAMERA + "]",
                "[" + CAMERA + ", " + READ_PHONE_STATE + "]=true not null",
                CAMERA + "=false"), listener.answers);
    }

    @Test
    public void grantedAlreadyAnswersAtOnceAndReturningFromSettingsRechecks() {
        // Write storage is already granted, so the listener is answered at once and nothing is
        // requested.
        HomeActivity home = TestSupport.startHome(WRITE_EXTERNAL_STORAGE);
        Recorder listener = new Recorder();
        listener.recheck = new String[]{CAMERA};
        home.chackPromission(WRITE_EXTERNAL_STORAGE, listener, 9);
        // CAMERA is missing and a rationale is due, so this call shows the dialog; later answers
        // for code 9 still reach the Recorder, not the null listener.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        home.chackPromission(CAMERA, null, 9);
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE + "=true"), listener.answers);
        YesNoNomalDialog dialog = (YesNoNomalDialog) ShadowDialog.getLatestDialog();
        assertTrue(content(dialog).startsWith("为正常使用APP，请开启相机权限"));
        // Ok opens the app-details settings screen for a result, with code 9 and the package as
        // data.
        dialog.findViewById(R.id.bt_ok).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(9, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.obdetra.map", settings.intent.getDataString());

        // Coming back while CAMERA is still denied reports nothing.
        home.onActivityResult(9, 0, null);
        assertEquals(1, listener.answers.size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // After the grant, the first return reports the recheck list as all granted; the second
        // adds nothing, so the size stays 2.
        home.onActivityResult(9, 0, null);
        home.onActivityResult(9, 0, null);
        assertEquals("[" + CAMERA + "]=true not null", listener.answers.get(1));
        assertEquals(2, listener.answers.size());
        // Drains any work still posted on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
