/*
 * Works in two steps that the activity must link: requestPermissions checks each permission and
 * asks the system only for the missing ones, and the activity passes the system's answer on to
 * onRequestPermissionsResult. Both steps report to the same listener object with the caller's
 * request code. The only state is the activity and listener, set once.
 */
package tech.lorvirio.alarm.session;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import tech.lorvirio.alarm.Activity.Settings.SettingsListener;

/**
 * Asks for runtime permissions on behalf of an activity that is also a SettingsListener, and tells
 * it the outcome: onPermissionsGranted(requestCode) once every permission is granted,
 * onPermissionsPartlyGranted with the granted ones when only some are, onPermissionsDenied when
 * they are refused and onPermissionsDeniedForGood when they are refused for good.
 */
public class ActivityHelper {
    private final Activity activity;
    private final SettingsListener listener;

    /**
     * The type bound makes the caller pass one object that is both an Activity and a
     * SettingsListener, so both fields hold the same object and listener calls need no cast.
     */
    public <T extends Activity & SettingsListener> ActivityHelper(T activity) {
        this.activity = activity;
        this.listener = activity;
    }

    public void requestPermissions(ArrayList<String> permissions, String explanation, int requestCode) {
        // A list repeated in the input is asked for once, because contains() skips a permission
        // already in missing.
        ArrayList<String> missing = new ArrayList<>();
        boolean refusedBefore = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !missing.contains(permission)) {
                missing.add(permission);
                // This ORs together the rationale flags of the missing permissions, so one
                // permission that was refused earlier is enough to show the explanation toast.
                refusedBefore |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        // When nothing is missing, the system dialog is skipped and the grant is reported at once,
        // with the same request code.
        if (missing.isEmpty()) {
            listener.onPermissionsGranted(requestCode);
            return;
        }
        if (refusedBefore) {
            Toast.makeText(activity, explanation, Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> granted = new ArrayList<>();
        boolean refusedForGood = false;
        // Walks only as far as the shorter array. If both are empty, as when the request is
        // cancelled, the outcome is onPermissionsDenied.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                refusedForGood = true;
            }
        }
        // Checks run in order, so a partial grant is reported even when another permission was
        // refused for good. For example, [SEND_SMS, READ_SMS] with [GRANTED, DENIED] gives
        // onPermissionsPartlyGranted with [SEND_SMS].
        if (permissions.length > 0 && granted.size() == permissions.length) {
            listener.onPermissionsGranted(requestCode);
        } else if (!granted.isEmpty()) {
            listener.onPermissionsPartlyGranted(requestCode, granted);
        } else if (refusedForGood) {
            listener.onPermissionsDeniedForGood(requestCode);
        } else {
            listener.onPermissionsDenied(requestCode);
        }
    }
}
