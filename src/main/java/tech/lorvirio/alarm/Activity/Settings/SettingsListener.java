package tech.lorvirio.alarm.Activity.Settings;

import java.util.ArrayList;

/**
 * Outcomes of a permission request; each one receives the request code concerned.
 */
public interface SettingsListener {

    void onPermissionsDeniedForGood(int requestCode);

    void onPermissionsDenied(int requestCode);

    void onPermissionsGranted(int requestCode);

    void onPermissionsPartlyGranted(int requestCode, ArrayList<String> granted);
}
