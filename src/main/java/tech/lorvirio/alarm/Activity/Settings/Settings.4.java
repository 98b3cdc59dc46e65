package tech.lorvirio.alarm.Activity.Settings;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tech.lorvirio.alarm.Activity.AboutUs;
import tech.lorvirio.alarm.R;
import tech.lorvirio.alarm.model.Site;
import tech.lorvirio.alarm.session.ActivityHelper;
import tech.lorvirio.alarm.session.SessionManager;

public final class Settings extends AppCompatActivity
        implements SeekChangeListener, ActivityCompat.OnRequestPermissionsResultCallback, SettingsListener {

  /**
   * Single holder whose members read and write static state of Settings, so every caller shares
   * one account, dialog, input field and toast.
   */
  public static final Companion Companion = new Companion();

  private BroadcastReceiver sentBroadcastReceiver;
  private boolean changedInM;
  private boolean changedInK;
  public SessionManager.PlainProgressDialog progressDialog;
  private String smsCheck;
  private String smsGetAll;
  private String prefixS;
  private String prefixB;
  private Boolean flagT;
  private Boolean flagU;
  public SeekBarController adapter;
  private boolean flagW;
  private boolean phone2Checked;
  private boolean phone3Checked;
  private boolean autoStartEnabled;
  private boolean darkModeEnabled;
  private ActivityHelper activityHelper;
  /**
   * Stays -1 until setSelectedIndex2 is called.
   */
  private int currentMonth = -1;
  private String lastValue = "";

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.menu_basic, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    BroadcastReceiver receiver = this.sentBroadcastReceiver;
    // unregisterReceiver throws IllegalArgumentException if this receiver is not registered.
    this.unregisterReceiver(receiver);
    // Clears the flags returned by getReceiverOneRegistered and getReceiverTwoRegistered.
    this.changedInM = false;
    this.changedInK = false;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      this.finish();
    } else {
      this.startActivity(new Intent(this, AboutUs.class));
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    ActivityHelper helper = this.activityHelper;
    // activityHelper must be set before any permission result arrives.
    helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  public final String getPendingMessage() {
    return this.lastValue;
  }

  public final boolean getNotificationsEnabled() {
    return this.flagW;
  }

  public final boolean getVibrationEnabled() {
    return this.phone2Checked;
  }

  public final boolean getSoundEnabled() {
    return this.phone3Checked;
  }

  public final boolean getAutoStartEnabled() {
    return this.autoStartEnabled;
  }

  public final boolean getDarkModeEnabled() {
    return this.darkModeEnabled;
  }

  public final boolean getReceiverOneRegistered() {
    return this.changedInM;
  }

  public final boolean getReceiverTwoRegistered() {
    return this.changedInK;
  }

  public final void setSelectedIndex2(int index) {
    this.currentMonth = index;
  }

  public final void setNotificationsEnabled(boolean enabled) {
    this.flagW = enabled;
  }

  public static final class Companion {

      private Companion() {}

      public final void showDialog() {
         this.getDialog().show();
      }

      public final void showPasswordError() {
         // Puts the account's current code back in the field, so the rejected password is not left
         // on screen.
         this.getCurrentEditText().setText(getAccount().getCode());
         MDToast toast = MDToast.makeText(
                  getActivity(),
                  "ERREUR DE CHANGEMENT DE MOT DE PASSE",
                  MDToast.a_4,
                  MDToast.TYPE_ERROR);
         this.setMdToast(toast);
         this.getMdToast().show();
         dismissDialog();
      }

      public final AppCompatActivity getActivity() {
           return Settings.getActivity();
      }

      public final TextInputEditText getCurrentEditText() {
           return Settings.getInputField();
      }

      public final MDToast getMdToast() {
           return Settings.getPermissionHelper();
      }

      public final String getRepeatedPassword() {
           return Settings.getRepeatedPassword();
      }

      public final SessionManager.CountdownDialog getDialog() {
           return Settings.getCallback();
      }

      public final List<Site> getAccounts() {
           return Settings.getItems();
      }

      public final Site getAccount() {
           return Settings.getAlarm();
      }

      /**
       * Hides the dialog instead of dismissing it, so the same dialog can be shown again.
       */
      public final void dismissDialog() {
         if (this.getDialog() != null && this.getDialog().isShowing()) {
            this.getDialog().hide();
         }

      }

      public final void setMdToast(MDToast mdToast) {
           Settings.setPermissionHelper(mdToast);
      }

      public final void setRepeatedPassword(String value) {
        Settings.setSmsBody(value);
      }

      public final void setDialog(SessionManager.CountdownDialog value) {
          Settings.setCallback(value);
      }

      /**
       * The code and the input field are updated before the lookup, so they keep the new password
       * even when no stored site matches and nothing is saved.
       */
      public final void savePassword() {
         getAccount().setCode(getRepeatedPassword());
         this.getCurrentEditText().setText(getRepeatedPassword());
         List<Site> accounts = getAccounts();
         int index = -1;
         int position = 0;

         // Find the stored site that has the current site's phone number
         for (Iterator<Site> iterator = accounts.iterator();
               iterator.hasNext();
               ++position) {
            // Each stored site must have a non-null phone, because equals is called on it; only
            // the first site with a matching phone is replaced.
            String phone = iterator.next().getPhone();
            if (phone.equals(Settings.Companion.getAccount().getPhone())) {
               index = position;
               break;
            }
         }

         // -1 means no stored site has this phone: no list update, no saved preference and no
         // success toast.
         if (index != -1) {
            getAccounts().set(index, getAccount());
            SessionManager.setCurrentSite(getAccount());
            // This cast requires the list from getAccounts to be an ArrayList, or it throws
            // ClassCastException.
            SessionManager.setSites((ArrayList<Site>) getAccounts());
            // Saves the whole list as JSON under "MRECEIVERList", not just the changed site.
            SessionManager.getInstance()
                  .setPref(getActivity(), "MRECEIVERList", (new Gson()).toJson(getAccounts()));
            MDToast toast = MDToast.makeText(
                     getActivity(),
                     "Changement de mot de passe réussi",
                     MDToast.a_4,
                     MDToast.TYPE_SUCCESS);
            this.setMdToast(toast);
            this.getMdToast().show();
         }

      }

  }
}
