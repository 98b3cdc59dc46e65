/*
 * Holds app-wide session state and helpers. The current site and the site list live in static
 * fields that any screen can read or replace, and a single eagerly created instance builds
 * blocking dialogs and reads and writes string preferences. When the countdown dialog's countdown
 * changes state, it closes the dialog of the screen that opened it and stops, and for one mode it
 * also shows a password error in Settings. Preferences go to a private file named after the app
 * package.
 */
package tech.lorvirio.alarm.session;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import pelmedex.com.github.circularcountdown.CircularCountdown;
import pelmedex.com.github.circularcountdown.listener.ProgressListener;

import java.util.ArrayList;

import tech.lorvirio.alarm.Activity.MainActivity;
import tech.lorvirio.alarm.Activity.Settings.Settings;
import tech.lorvirio.alarm.R;
import tech.lorvirio.alarm.model.Site;

public class SessionManager {

    /**
     * Both static fields are null until set, and getSites returns the same list object that was
     * passed to setSites.
     */
    public static Site currentSite;
    public static ArrayList<Site> sites;


    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static SessionManager instance = new SessionManager();

    private SessionManager(){
    }
    public static SessionManager getInstance() {
        return instance;
    }

    public static Site getCurrentSite() {
        return currentSite;
    }

    public static ArrayList<Site> getSites() {
        return sites;
    }

    public static void setCurrentSite(Site currentSite) {
        SessionManager.currentSite = currentSite;
    }

    public static void setSites(ArrayList<Site> sites) {
        SessionManager.sites = sites;
    }

    /**
     * Both dialog classes are inner rather than static, so they can only be built from an
     * instance, as these factory methods do.
     */
    public CountdownDialog newCountdownDialog(Activity activity, int mode){
        return new CountdownDialog(activity, mode);
    }
    public PlainProgressDialog newProgressDialog(Activity activity){
        return new PlainProgressDialog(activity);
    }

    public class CountdownDialog extends Dialog {

        public CountdownDialog(Context context, int mode) {
            super(context, R.style.CustomAlertDialogStyle);
            WindowManager.LayoutParams wlp = getWindow().getAttributes();

            wlp.gravity = Gravity.CENTER_HORIZONTAL;
            getWindow().setAttributes(wlp);

            setTitle(null);
            // Back presses and outside touches do not close the dialog; only the countdown
            // callback or a caller's dismiss does.
            setCancelable(false);
            setOnCancelListener(null);

            final View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);

            setContentView(view);

            CircularCountdown countdown = view.findViewById(R.id.circularCountdown);
            // The countdown starts here in the constructor, not when the dialog is shown.
            countdown
                    .setDuration(0, 30, 0)
                    .setListener(new ProgressListener() {
                        @Override
                        public void onProgressChanged(int progress) { }

                        @Override
                        public void onStateChanged(boolean isSuccess, int progress) {
                            // Notify the screen that opened the dialog
                            if (context instanceof MainActivity) {
                                // The test is on the context's class, so any context other than
                                // MainActivity, not only Settings, leads to the Settings dismiss.
                                MainActivity.controller.dismissAlarmDialog();
                            } else {
                                Settings.Companion.dismissDialog();
                            }
                            // Order: the opening screen is notified first, then stop() runs, then the
                            // mode-specific callback.
                            countdown.stop();
                            // Only mode 11 has this extra step; any other mode just closes and
                            // stops.
                            if(mode == 11) {
                                Settings.Companion.showPasswordError();
                            }
                        }
                    })
                    .start();
        }
    }

    public class PlainProgressDialog extends Dialog {

        /**
         * Same window setup and non-cancellable behaviour as CountdownDialog, but it has no timer,
         * so only the caller's dismiss closes it.
         */
        public PlainProgressDialog(Context context) {
            super(context, R.style.CustomAlertDialogStyle);
            WindowManager.LayoutParams wlp = getWindow().getAttributes();

            wlp.gravity = Gravity.CENTER_HORIZONTAL;
            getWindow().setAttributes(wlp);
            setTitle(null);
            setCancelable(false);
            setOnCancelListener(null);

            final View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog_without, null);

            setContentView(view);
        }

    }

    /**
     * def is returned when the key was never written.
     */
    public String getPref(Context ctx, String prefName, String def) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString(prefName, def);
    }

    public void setPref(Context ctx, String prefName, String val) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString(prefName, val);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getPref right after it sees the new value.
        editor.apply();
    }

}
