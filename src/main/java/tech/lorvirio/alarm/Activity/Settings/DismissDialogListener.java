/*
 * Click listener that closes the dialog it was built with, so that a view can dismiss it.
 */
package tech.lorvirio.alarm.Activity.Settings;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    final Dialog dialog;

    DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
