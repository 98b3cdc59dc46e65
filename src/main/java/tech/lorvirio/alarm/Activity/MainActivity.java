/*
 * Drives a single alarm site over SMS: each button or the status menu item stores a numeric
 * command, asks for the SMS permissions, and once they are granted sends the site code plus a
 * command word to the site's phone. The send result arrives as a broadcast on the "SMS_SENTMain"
 * action, which the receiver built in onCreate turns into toasts, hides the progress dialog and,
 * on success, opens a countdown dialog for that command. The nested AlarmController is a static
 * singleton that reads and writes the activity's static fields, so the views set in onCreate and
 * the site loaded in onResume must exist before its methods run. It also applies a comma separated
 * status reply to the current site and saves the updated site list through SessionManager.
 */
package tech.lorvirio.alarm.Activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.valdesekamdem.library.mdtoast.MDToast;

import kotlin.NotImplementedError;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tech.lorvirio.alarm.Activity.Settings.Settings;
import tech.lorvirio.alarm.Activity.Settings.SettingsListener;
import tech.lorvirio.alarm.R;
import tech.lorvirio.alarm.ViewIds;
import tech.lorvirio.alarm.model.AlarmConfig;
import tech.lorvirio.alarm.model.AlarmPreset;
import tech.lorvirio.alarm.model.Site;
import tech.lorvirio.alarm.session.ActivityHelper;
import tech.lorvirio.alarm.session.SessionManager;
import tech.lorvirio.alarm.session.StatusBarHelper;

public final class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, SettingsListener {
   /**
    * Site list loaded from SessionManager in onResume; parseSettings replaces the entry whose
    * phone matches the current site and saves the list again.
    */
   private static List<Site> sites;
   /**
    * Views are held in static fields so the static controller can reach them without a reference
    * to the activity; they are assigned in onCreate and replaced each time a new instance is
    * created.
    */
   public static TextView statusAlarm;
   public static TextView relay2txt;
   public static TextView relay2Time;
   public static TextView relay3txt;
   public static TextView relay3Time;
   public static AppCompatActivity activContext;
   /**
    * Holds the most recent toast: every toast path stores a new one through the controller and
    * then shows whatever getToast returns.
    */
   public static MDToast mdToast;
   /**
    * Broadcast fired with the send result of each SMS; its action matches the filter registered in
    * onResume, which is how results reach the receiver.
    */
   private static PendingIntent sentPI;
   public static TextView relay3TimeStop;
   public static TextView relay2TimeStop;
   /**
    * Countdown dialog opened after a successful send; dismissAlarmDialog hides it when it is set
    * and showing.
    */
   private static SessionManager.CountdownDialog alarmDialog;
   /**
    * Site that every command is addressed to, refreshed from SessionManager in onResume and
    * mutated in place by parseSettings.
    */
   private static Site userSite;
   public static final MainActivity.AlarmController controller = new MainActivity.AlarmController();
   /**
    * Command awaiting a send or its result: 1 activate, 2 deactivate, 3 relay 1, 4 relay 2, 5
    * status, with -1 meaning none. sendPendingSms maps it to the text suffix and the receiver
    * reads it again when the result comes back.
    */
   private static int pendingCommand = -1;
   /**
    * Created in onCreate, registered in onResume and unregistered in onPause.
    */
   private BroadcastReceiver sentBroadcastReceiver;
   private ActivityHelper permissionManager;
   public SessionManager.PlainProgressDialog progressDialogWithout;
   /**
    * Lazily created map from view id to the view found for it.
    */
   private HashMap<Integer, View> viewCache;
   /**
    * Permission names handed to the helper; requestSmsPermissions appends the three SMS names to
    * it on each call.
    */
   private ArrayList<String> permissions = new ArrayList<>();

   public static final int getPendingCommand() {
      return pendingCommand;
   }

   public static final AppCompatActivity getActivContext() {
      return activContext;
   }

   public static final MDToast getMdToast() {
      return mdToast;
   }

   public static final SessionManager.CountdownDialog getAlarmDialog() {
      return alarmDialog;
   }

   public static final TextView getRelay2TimeStop() {
      return relay2TimeStop;
   }

   public static final TextView getRelay2Time() {
      return relay2Time;
   }

   public static final TextView getRelay2txt() {
      return relay2txt;
   }

   public static final TextView getRelay3TimeStop() {
      return relay3TimeStop;
   }

   public static final TextView getRelay3Time() {
      return relay3Time;
   }

   public static final TextView getRelay3txt() {
      return relay3txt;
   }

   public static final PendingIntent getSentPI() {
      return sentPI;
   }

   public static final TextView getStatusAlarm() {
      return statusAlarm;
   }

   public static final List<Site> getSites() {
      return sites;
   }

   public static final Site getUserSite() {
      return userSite;
   }

   public static final void setPendingCommand(int command) {
      pendingCommand = command;
   }

   public static final void setMdToast(MDToast toast) {
      mdToast = toast;
   }

   public static final void setAlarmDialog(SessionManager.CountdownDialog dialog) {
      alarmDialog = dialog;
   }

   /**
    * Entry point used by the button listeners; the command must already be stored in
    * pendingCommand, because the SMS is built later from that field once the permissions are
    * granted.
    */
   public static final void sendCommand(MainActivity activity, boolean show, boolean controlStationSettings) {
      activity.requestSmsPermissions(show, controlStationSettings);
   }

   /**
    * Asks the helper for the three SMS permissions under request code 1; the flags passed in are
    * not read here, and the send itself happens in the granted callback.
    */
   private final void requestSmsPermissions(boolean show, boolean controlStationSettings) {
      permissions.add("android.permission.SEND_SMS");
      permissions.add("android.permission.READ_SMS");
      permissions.add("android.permission.RECEIVE_SMS");
      permissionManager.requestPermissions(permissions, "Explain here why the app needs permissions", 1);
   }

   /**
    * Looks up a view once and reuses it on later calls for the same id.
    */
   public View findViewCached(int id) {
      if (viewCache == null) {
         viewCache = new HashMap<>();
      }

      View view = viewCache.get(id);
      // A null result is stored too, but a stored null fails this test, so a missing view is
      // looked up again on each call.
      if (view == null) {
         view = findViewById(id);
         viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void onPermissionsDenied(int requestCode) {
      throw new NotImplementedError("An operation is not implemented: Not yet implemented");
   }

   /**
    * Builds the SMS as the site code, as its string form, followed by the suffix for
    * pendingCommand; a code that reads "1234" with command 3 gives "1234 relay1", and any value
    * outside 1 to 5, such as -1, sends the code alone.
    */
   public final void sendPendingSms() {
      String suffix;
      switch (pendingCommand) {
      case 1:
         suffix = " active";
         break;
      case 2:
         suffix = " desactive";
         break;
      case 3:
         suffix = " relay1";
         break;
      case 4:
         suffix = " relay2";
         break;
      case 5:
         suffix = " status";
         break;
      default:
         suffix = "";
      }

      SmsManager manager = SmsManager.getDefault();
      String phone = userSite.getPhone();
      String text = userSite.getCode().toString() + suffix;
      // No delivery intent is given, so only the sent result is reported back, through sentPI.
      manager.sendTextMessage(phone, null, text, sentPI, null);
   }

   @Override
   public void onPermissionsGranted(int requestCode) {
      // Granted permissions are what send the queued command.
      sendPendingSms();
   }

   public final void onSmsSentDone() {
   }

   public final SessionManager.PlainProgressDialog getProgressDialog() {
      return progressDialogWithout;
   }

   @Override
   public void onPermissionsPartlyGranted(int requestCode, ArrayList<String> granted) {
      throw new NotImplementedError("An operation is not implemented: Not yet implemented");
   }

   @Override
   public void onPermissionsDeniedForGood(int requestCode) {
      throw new NotImplementedError("An operation is not implemented: Not yet implemented");
   }

   /**
    * Views are found and stored statically before onResume runs, because onResume calls
    * refreshRelayViews and setStatusText, which read those fields.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
      StatusBarHelper.setStatusBarColor(this, R.color.grey_20);
      statusAlarm = (TextView) findViewCached(ViewIds.alarmStatus);
      relay2txt = (TextView) findViewCached(ViewIds.relay2txt);
      relay2Time = (TextView) findViewCached(ViewIds.relay2Time);
      relay3txt = (TextView) findViewCached(ViewIds.relay3txt);
      relay3Time = (TextView) findViewCached(ViewIds.relay3Time);
      activContext = this;
      progressDialogWithout = SessionManager.getInstance().newProgressDialog(this);
      permissionManager = new ActivityHelper(this);
      Toolbar toolbar = findViewById(R.id.tool);
      setSupportActionBar(toolbar);
      getSupportActionBar().setTitle(null);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      Drawable navigationIcon = toolbar.getNavigationIcon();
      // Tints the toolbar's up arrow with the accent color; this relies on
      // setDisplayHomeAsUpEnabled above having given the toolbar a navigation icon.
      navigationIcon.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
      relay2TimeStop = (TextView) findViewCached(ViewIds.relay2TimeStop);
      relay3TimeStop = (TextView) findViewCached(ViewIds.relay3TimeStop);
      // Request code 0 and flags 0 with this action, so each send reuses the same broadcast and
      // the receiver cannot tell which message a result belongs to beyond the current
      // pendingCommand.
      sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENTMain"), 0);
      // Handles each send result: four known error codes give an error toast and hide the progress
      // dialog, while success gives a success toast, an extra relay toast for commands 3 and 4,
      // and a new countdown dialog.
      sentBroadcastReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            int resultCode = getResultCode();
            // RESULT_OK is the result the SMS sent broadcast carries once the message has left
            // the device.
            if (resultCode != Activity.RESULT_OK) {
               // The first three errors show the same not sent message; no service has its own
               // message telling that no network is active.
               switch (resultCode) {
               case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                  controller.setMdToast(MDToast.makeText(MainActivity.this.getApplicationContext(),
                        "SMS non envoy\u00e9!", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                  controller.getToast().show();
                  if (MainActivity.this.getProgressDialog().isShowing()) {
                     MainActivity.this.getProgressDialog().hide();
                  }
                  break;
               case SmsManager.RESULT_ERROR_RADIO_OFF:
                  controller.setMdToast(MDToast.makeText(MainActivity.this.getApplicationContext(),
                        "SMS non envoy\u00e9!", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                  controller.getToast().show();
                  if (MainActivity.this.getProgressDialog().isShowing()) {
                     MainActivity.this.getProgressDialog().hide();
                  }
                  break;
               case SmsManager.RESULT_ERROR_NULL_PDU:
                  controller.setMdToast(MDToast.makeText(MainActivity.this.getApplicationContext(),
                        "SMS non envoy\u00e9!", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                  controller.getToast().show();
                  if (MainActivity.this.getProgressDialog().isShowing()) {
                     MainActivity.this.getProgressDialog().hide();
                  }
                  break;
               case SmsManager.RESULT_ERROR_NO_SERVICE:
                  controller.setMdToast(MDToast.makeText(MainActivity.this.getApplicationContext(),
                        "Aucun r\u00e9seau actif pour envoyer des SMS.", MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR));
                  controller.getToast().show();
                  if (MainActivity.this.getProgressDialog().isShowing()) {
                     MainActivity.this.getProgressDialog().hide();
                  }
                  break;
               // Any other error code returns at once, so it shows nothing, skips onSmsSentDone
               // and leaves pendingCommand set.
               default:
                  return;
               }

               MainActivity.this.onSmsSentDone();
            } else {
               Log.i("listner**********", "Main");
               controller.setMdToast(MDToast.makeText(MainActivity.this.getApplicationContext(),
                     "Commande SMS envoy\u00e9e avec succ\u00e8s", MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
               controller.getToast().show();
               // Command 3 is only stored by the relay 1 button after it has checked that relay 1
               // exists, so getRelay1 is not null here unless the site changed in between; a null
               // or empty title falls back to "Relais 1".
               if (controller.getCommand() == 3) {
                  AlarmPreset relay1 = controller.getUserSite().getRelay1();
                  CharSequence title = relay1.getTitle();
                  String relayName;
                  if (title != null && title.length() != 0) {
                     relayName = controller.getUserSite().getRelay1().getTitle();
                  } else {
                     relayName = "Relais 1";
                  }

                  controller.setMdToast(MDToast.makeText(controller.getContext(), relayName + " activ\u00e9e",
                        MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                  controller.getToast().show();
               }

               // Same pattern for relay 2, whose label comes from its name rather than a title.
               if (controller.getCommand() == 4) {
                  AlarmConfig relay2 = controller.getUserSite().getRelay2();
                  CharSequence name = relay2.getName();
                  String relayName;
                  if (name != null && name.length() != 0) {
                     relayName = controller.getUserSite().getRelay2().getName();
                  } else {
                     relayName = "Relais 2";
                  }

                  controller.setMdToast(MDToast.makeText(controller.getContext(), relayName + " activ\u00e9e",
                        MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS));
                  controller.getToast().show();
               }

               if (MainActivity.this.getProgressDialog().isShowing()) {
                  MainActivity.this.getProgressDialog().hide();
               }

               // The dialog is built for the command that was sent, and the controller keeps it so
               // dismissAlarmDialog can hide it later.
               controller.setDialog(SessionManager.getInstance().newCountdownDialog(MainActivity.this,
                     controller.getCommand()));
               controller.getDialog().show();
            }

            // The command is cleared once its sent result is handled, so a later send without a
            // new command sends only the site code and its result names no relay.
            pendingCommand = -1;
         }
      };
      // Each button stores its command and shows the progress dialog before asking for
      // permissions, so the dialog is up while the SMS is pending and the receiver hides it.
      findViewCached(ViewIds.activeButton).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            controller.setCommand(1);
            MainActivity.this.getProgressDialog().show();
            MainActivity.sendCommand(MainActivity.this, true, false);
         }
      });
      findViewCached(ViewIds.deactivateButton).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            controller.setCommand(2);
            MainActivity.this.getProgressDialog().show();
            MainActivity.sendCommand(MainActivity.this, true, false);
         }
      });
      findViewCached(ViewIds.relay1Button).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // A site with no relay 1 gets a warning toast and nothing is sent, which keeps
            // commands 3 and 4 from being stored for relays that are absent.
            if (controller.getUserSite().getRelay1() == null) {
               controller.setMdToast(MDToast.makeText(MainActivity.this.getApplicationContext(),
                     "Le relais 1 non configur\u00e9", MDToast.LENGTH_SHORT, 2));
               controller.getToast().show();
               return;
            }

            controller.setCommand(3);
            MainActivity.this.getProgressDialog().show();
            MainActivity.sendCommand(MainActivity.this, true, false);
         }
      });
      findViewCached(ViewIds.relay2Button).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            if (controller.getUserSite().getRelay2() == null) {
               controller.setMdToast(MDToast.makeText(MainActivity.this.getApplicationContext(),
                     "Le relais 2 non configur\u00e9", MDToast.LENGTH_SHORT, 2));
               controller.getToast().show();
               return;
            }

            controller.setCommand(4);
            MainActivity.this.getProgressDialog().show();
            MainActivity.sendCommand(MainActivity.this, true, false);
         }
      });
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.menu_settings, menu);
      return true;
   }

   @Override
   protected void onPause() {
      // Unregistering here pairs with the registration in onResume; results that arrive while
      // paused are not handled and leave pendingCommand as it was.
      unregisterReceiver(sentBroadcastReceiver);
      super.onPause();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The about item sends the status request, command 5, through the same permission path as
      // the buttons; the settings item opens the Settings activity.
      if (item.getItemId() == R.id.action_about) {
         pendingCommand = 5;
         progressDialogWithout.show();
         requestSmsPermissions(true, false);
      } else if (item.getItemId() == R.id.action_settings) {
         startActivity(new Intent(this, Settings.class));
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The receiver is created in onCreate but registered here and unregistered in onPause, so
      // send results are delivered only while the activity is resumed.
      registerReceiver(sentBroadcastReceiver, new IntentFilter("SMS_SENTMain"));
      // Reloads the current site and list each time the activity resumes, so changes made in
      // Settings show up here; a site with no stored active state leaves the status text
      // unchanged.
      userSite = SessionManager.getCurrentSite();
      sites = SessionManager.getSites();
      TextView deviceName = (TextView) findViewCached(ViewIds.deviceName);
      deviceName.setText(userSite.getSiteName());
      if (userSite.isActive() != null) {
         controller.setStatusText(userSite.isActive());
      }

      controller.refreshRelayViews();
   }

   /**
    * Stateless facade over MainActivity's static fields; its private constructor leaves the static
    * controller field as the only instance.
    */
   public static final class AlarmController {
      private AlarmController() {
      }

      /**
       * Safe to call when no dialog was ever created: it checks for null first and hides only a
       * dialog that is showing.
       */
      public final void dismissAlarmDialog() {
         if (getDialog() != null) {
            if (getDialog().isShowing()) {
               getDialog().hide();
            }
         }
      }

      /**
       * Sets the status message for the on or off state and makes the status view visible, since
       * it may start out hidden.
       */
      public final void setStatusText(boolean on) {
         TextView view;
         String text;
         if (on) {
            view = getStatusAlarmView();
            text = "Votre alarme est active maintenant";
         } else {
            view = getStatusAlarmView();
            text = "Votre alarme est maintenant d\u00e9sactiv\u00e9e";
         }

         view.setText(text);
         getStatusAlarmView().setVisibility(View.VISIBLE);
      }

      /**
       * Sends the same text as command 2 directly, with no permission request and no change to
       * pendingCommand, so the receiver treats its result under whatever command is stored.
       */
      public final void sendDeactivateSms() {
         SmsManager manager = SmsManager.getDefault();
         String phone = getUserSite().getPhone();
         String text = getUserSite().getCode().toString() + " desactive";
         manager.sendTextMessage(phone, null, text, MainActivity.getSentPI(), null);
      }

      /**
       * These getters only read the activity's static fields, so each returns null until onCreate
       * or onResume has set that field.
       */
      public final int getCommand() {
         return MainActivity.getPendingCommand();
      }

      public final AppCompatActivity getContext() {
         return MainActivity.getActivContext();
      }

      public final MDToast getToast() {
         return MainActivity.getMdToast();
      }

      public final SessionManager.CountdownDialog getDialog() {
         return MainActivity.getAlarmDialog();
      }

      public final TextView getRelay2TimeStopView() {
         return MainActivity.getRelay2TimeStop();
      }

      public final TextView getRelay2TimeView() {
         return MainActivity.getRelay2Time();
      }

      public final TextView getRelay2TextView() {
         return MainActivity.getRelay2txt();
      }

      public final TextView getRelay3TimeStopView() {
         return MainActivity.getRelay3TimeStop();
      }

      public final TextView getRelay3TimeView() {
         return MainActivity.getRelay3Time();
      }

      public final TextView getRelay3TextView() {
         return MainActivity.getRelay3txt();
      }

      public final TextView getStatusAlarmView() {
         return MainActivity.getStatusAlarm();
      }

      public final List<Site> getSites() {
         return MainActivity.getSites();
      }

      public final Site getUserSite() {
         return MainActivity.getUserSite();
      }

      /**
       * Closes the countdown dialog, then shows a toast for the stored command. For commands 3 and
       * up, a delay other than "00" instead starts a countdown that shows how long until the relay
       * is off, and no toast follows.
       */
      public final void handleSmsResult(String msg, int level) {
         dismissAlarmDialog();
         MDToast toast;
         // Commands 1 and 2 show the caller's message, as a success only when level is 1. Command
         // 3 uses the relay 1 preset, and every other command, including 4 and 5, falls through to
         // the relay 2 config.
         if (getCommand() != 1 && getCommand() != 2) {
            if (getCommand() == 3) {
               CharSequence relayTime = getUserSite().getRelay1() == null ? null : getUserSite().getRelay1().getDelay();
               // With no relay 1 preset or no delay note the method returns after closing the
               // dialog and shows no toast.
               if (relayTime == null || relayTime.length() == 0) {
                  return;
               }

               // Relay 1 uses the relay2TimeStop view, one number higher than the relay itself,
               // matching the view offset in refreshRelayViews.
               if (!getUserSite().getRelay1().getDelay().equals("00")) {
                  getRelay2TimeStopView().setVisibility(View.VISIBLE);
                  // The delay note is read as whole seconds, so "90" gives 90000 ms counted down
                  // in 1000 ms ticks; text that is not a decimal number makes parseLong throw
                  // NumberFormatException.
                  long duration = Long.parseLong(getUserSite().getRelay1().getDelay()) * 1000;
                  CountDownTimer timer = new CountDownTimer(duration, 1000L) {
                     @Override
                     public void onFinish() {
                        // When the countdown ends, the stop view is hidden again.
                        MainActivity.controller.getRelay2TimeStopView().setVisibility(View.GONE);
                     }

                     @Override
                     public void onTick(long millisUntilFinished) {
                        // Splits the time left into minutes and leftover seconds; at 75000 ms,
                        // minutes is 1 and remainder / 1000 is 15, giving "1:15", while at 45000
                        // ms minutes is 0 and the seconds branch gives ":45".
                        long minute = 60 * 1000L;
                        long seconds = millisUntilFinished / 1000L;
                        long minutes = millisUntilFinished / minute;
                        long remainder = millisUntilFinished % minute;
                        MainActivity.AlarmController controller = MainActivity.controller;
                        CharSequence title = controller.getUserSite().getRelay1().getTitle();
                        String relayName;
                        if (title != null && title.length() != 0) {
                           relayName = controller.getUserSite().getRelay1().getTitle();
                        } else {
                           relayName = "Relais 1";
                        }

                        TextView view = controller.getRelay2TimeStopView();
                        String text;
                        if (minutes > 0L) {
                           text = relayName + " est maintenant d\u00e9sactiv\u00e9e " + minutes + ":" + remainder / 1000L;
                        } else {
                           text = relayName + " est maintenant d\u00e9sactiv\u00e9e " + ":" + seconds;
                        }

                        view.setText(text + " secondes");
                     }
                  };
                  timer.start();
                  return;
               }

               // A delay of exactly "00" skips the countdown and reports at once that the relay is
               // now off.
               CharSequence title = getUserSite().getRelay1().getTitle();
               String relayName;
               if (title != null && title.length() != 0) {
                  relayName = getUserSite().getRelay1().getTitle();
               } else {
                  relayName = "Relais 1";
               }

               toast = MDToast.makeText(getContext(), relayName + " est maintenant d\u00e9sactiv\u00e9e",
                     MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR);
            } else {
               // Reached for any command other than 1, 2 or 3; with no relay 2 config it returns as
               // with no delay note.
               CharSequence relayTime = getUserSite().getRelay2() == null ? null : getUserSite().getRelay2().getDelay();
               if (relayTime == null || relayTime.length() == 0) {
                  return;
               }

               // Relay 2 runs the same countdown, shown in the relay3TimeStop view and named from
               // the relay's name with a "Relais 2" fallback.
               if (!getUserSite().getRelay2().getDelay().equals("00")) {
                  getRelay3TimeStopView().setVisibility(View.VISIBLE);
                  long duration = Long.parseLong(getUserSite().getRelay2().getDelay()) * 1000;
                  CountDownTimer timer = new CountDownTimer(duration, 1000L) {
                     @Override
                     public void onFinish() {
                        MainActivity.controller.getRelay3TimeStopView().setVisibility(View.GONE);
                     }

                     @Override
                     public void onTick(long millisUntilFinished) {
                        long minute = 60 * 1000L;
                        long seconds = millisUntilFinished / 1000L;
                        long minutes = millisUntilFinished / minute;
                        long remainder = millisUntilFinished % minute;
                        MainActivity.AlarmController controller = MainActivity.controller;
                        CharSequence name = controller.getUserSite().getRelay2().getName();
                        String relayName;
                        if (name != null && name.length() != 0) {
                           relayName = controller.getUserSite().getRelay2().getName();
                        } else {
                           relayName = "Relais 2";
                        }

                        TextView view = controller.getRelay3TimeStopView();
                        String text;
                        if (minutes > 0L) {
                           text = relayName + " est maintenant d\u00e9sactiv\u00e9e " + minutes + ":" + remainder / 1000L;
                        } else {
                           // Unlike the relay 1 timer, this seconds branch puts spaces around the
                           // colon, so 45 s left reads "... : 45 secondes".
                           text = relayName + " est maintenant d\u00e9sactiv\u00e9e" + " : " + seconds;
                        }

                        view.setText(text + " secondes");
                     }
                  };
                  timer.start();
                  return;
               }

               CharSequence name = getUserSite().getRelay2().getName();
               String relayName;
               if (name != null && name.length() != 0) {
                  relayName = getUserSite().getRelay2().getName();
               } else {
                  relayName = "Relais 2";
               }

               toast = MDToast.makeText(getContext(), relayName + " est maintenant d\u00e9sactiv\u00e9e",
                     MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR);
            }
         } else {
            // Level 1 gives a success toast and any other value gives an error toast.
            toast = MDToast.makeText(getContext(), msg, MDToast.LENGTH_SHORT, level == 1 ? MDToast.TYPE_SUCCESS : MDToast.TYPE_ERROR);
         }

         setMdToast(toast);
         getToast().show();
      }

      /**
       * Shows each relay's label and delay from the current site: relay 1 fills the relay2 views
       * and relay 2 fills the relay3 views. A null or empty label leaves that text view as it was,
       * while an empty delay hides the delay view.
       */
      public final void refreshRelayViews() {
         if (getUserSite().getRelay1() != null) {
            CharSequence title = getUserSite().getRelay1().getTitle();
            if (title != null && title.length() != 0) {
               getRelay2TextView().setVisibility(View.VISIBLE);
               getRelay2TextView().setText(getUserSite().getRelay1().getTitle().toString());
            }
         }

         if (getUserSite().getRelay1() != null) {
            CharSequence relayTime = getUserSite().getRelay1().getDelay();
            if (relayTime != null && relayTime.length() != 0) {
               getRelay2TimeView().setVisibility(View.VISIBLE);
               Log.i("rr11111****", new Gson().toJson(getUserSite().getRelay1().getDelay().toString()));
               // For a delay of "30" this shows "Delai : 30 Secondes".
               getRelay2TimeView().setText("Delai : " + getUserSite().getRelay1().getDelay().toString() + " Secondes");
            } else {
               getRelay2TimeView().setVisibility(View.GONE);
            }
         }

         Log.i("rr****", new Gson().toJson(getUserSite().getRelay2()));
         if (getUserSite().getRelay2() != null) {
            CharSequence name = getUserSite().getRelay2().getName();
            if (name != null && name.length() != 0) {
               getRelay3TextView().setVisibility(View.VISIBLE);
               getRelay3TextView().setText(getUserSite().getRelay2().getName().toString());
            }
         }

         if (getUserSite().getRelay2() != null) {
            CharSequence relayTime = getUserSite().getRelay2().getDelay();
            if (relayTime != null && relayTime.length() != 0) {
               getRelay3TimeView().setVisibility(View.VISIBLE);
               getRelay3TimeView().setText("Delai : " + getUserSite().getRelay2().getDelay().toString() + " Secondes");
               // The return ends the method after the relay 2 delay is shown; the GONE below runs
               // only when relay 2 exists with no delay.
               return;
            }

            getRelay3TimeView().setVisibility(View.GONE);
         }
      }

      public final void setCommand(int num) {
         MainActivity.setPendingCommand(num);
      }

      public final void setMdToast(MDToast toast) {
         MainActivity.setMdToast(toast);
      }

      public final void setDialog(SessionManager.CountdownDialog dialog) {
         MainActivity.setAlarmDialog(dialog);
      }

      // Applies the comma separated status reply; field 12 holds one digit per option flag
      public final void parseSettings(String str) {
         // An empty reply is ignored. Otherwise the reply must split into at least 13 fields, with
         // the flags field at least 5 characters long, or the list and charAt calls throw
         // IndexOutOfBoundsException. Fields 0 to 4 are the active, synced and archived flags and
         // the two relay switches; 5 and 6 are the relay delays; 7 to 11 are the five user phones.
         if (str.length() != 0) {
            // Splits on every comma with no limit and no case folding, so "1,0,0" gives three
            // fields and empty fields between commas are kept.
            List<String> fields = StringsKt.split(str, new String[]{","}, false, 0);
            // Each flag is reset to false before the test, so any text other than exactly "1",
            // including "", leaves it false.
            getUserSite().setActive(Boolean.FALSE);
            if (fields.get(0).equals("1")) {
               getUserSite().setActive(Boolean.TRUE);
            }

            setStatusText(getUserSite().isActive());
            getUserSite().setSynced(Boolean.FALSE);
            if (fields.get(1).equals("1")) {
               getUserSite().setSynced(Boolean.TRUE);
            }

            getUserSite().setArchived(Boolean.FALSE);
            if (fields.get(2).equals("1")) {
               getUserSite().setArchived(Boolean.TRUE);
            }

            // A missing relay is created from the reply. After these two blocks both relays exist,
            // so the delay updates below always apply.
            if (getUserSite().getRelay1() != null) {
               getUserSite().getRelay1().setActive(Boolean.FALSE);
               if (fields.get(3).equals("1")) {
                  getUserSite().getRelay1().setActive(Boolean.TRUE);
               }
            } else {
               AlarmPreset relay1 = new AlarmPreset();
               relay1.setActive(Boolean.FALSE);
               if (fields.get(3).equals("1")) {
                  relay1.setActive(Boolean.TRUE);
               }

               getUserSite().setRelay1(relay1);
            }

            if (getUserSite().getRelay2() != null) {
               getUserSite().getRelay2().setEnabled(Boolean.FALSE);
               if (fields.get(4).equals("1")) {
                  getUserSite().getRelay2().setEnabled(Boolean.TRUE);
               }
            } else {
               AlarmConfig relay2 = new AlarmConfig();
               relay2.setEnabled(Boolean.FALSE);
               if (fields.get(4).equals("1")) {
                  relay2.setEnabled(Boolean.TRUE);
               }

               getUserSite().setRelay2(relay2);
            }

            // Delays are stored as received text; handleSmsResult later reads them as seconds and
            // treats "00" as no countdown.
            if (getUserSite().getRelay1() != null) {
               getUserSite().getRelay1().setDelay(fields.get(5));
            }

            if (getUserSite().getRelay2() != null) {
               getUserSite().getRelay2().setDelay(fields.get(6));
            }

            getUserSite().setUserPhone1(fields.get(7));
            getUserSite().setUserPhone2(fields.get(8));
            getUserSite().setUserPhone3(fields.get(9));
            getUserSite().setUserPhone4(fields.get(10));
            getUserSite().setUserPhone5(fields.get(11));
            // Each character of this field is one flag, read by position: the master marks of user
            // phones 1 to 5. For example "10110" marks phones 1, 3 and 4 and leaves 2 and 5
            // unmarked.
            String options = fields.get(12);
            // Only the first flag character is logged, here and again when it is set.
            Log.i("cc*****", String.valueOf(options.charAt(0)));
            getUserSite().setUserPhone1Master(Boolean.FALSE);
            if (String.valueOf(options.charAt(0)).equals("1")) {
               Log.i("cc*****", String.valueOf(options.charAt(0)));
               getUserSite().setUserPhone1Master(Boolean.TRUE);
            }

            getUserSite().setUserPhone2Master(Boolean.FALSE);
            if (String.valueOf(options.charAt(1)).equals("1")) {
               getUserSite().setUserPhone2Master(Boolean.TRUE);
            }

            getUserSite().setUserPhone3Master(Boolean.FALSE);
            if (String.valueOf(options.charAt(2)).equals("1")) {
               getUserSite().setUserPhone3Master(Boolean.TRUE);
            }

            getUserSite().setUserPhone4Master(Boolean.FALSE);
            if (String.valueOf(options.charAt(3)).equals("1")) {
               getUserSite().setUserPhone4Master(Boolean.TRUE);
            }

            getUserSite().setUserPhone5Master(Boolean.FALSE);
            if (String.valueOf(options.charAt(4)).equals("1")) {
               getUserSite().setUserPhone5Master(Boolean.TRUE);
            }

            // Redraws the relay views with the new titles and delays before the list is saved.
            refreshRelayViews();
            Iterator<Site> iterator = getSites().iterator();
            int index = 0;
            // Finds the first site whose phone equals the current site's phone; index ends at its
            // position, or at -1 when no site matches.
            while (true) {
               if (!iterator.hasNext()) {
                  index = -1;
                  break;
               }

               String phone = iterator.next().getPhone();
               if (phone.equals(MainActivity.controller.getUserSite().getPhone())) {
                  break;
               }

               index++;
            }

            // With no matching site, the changes stay only on the in-memory current site and
            // nothing is saved.
            if (index != -1) {
               getSites().set(index, getUserSite());
               SessionManager.setCurrentSite(getUserSite());
               SessionManager.setSites((ArrayList<Site>) getSites());
               // Saves the whole list as JSON under the "MRECEIVERList" key, after SessionManager
               // has been given the same list and current site.
               SessionManager.getInstance().setPref(getContext(), "MRECEIVERList", new Gson().toJson(getSites()));
            }
         }
      }
   }
}
