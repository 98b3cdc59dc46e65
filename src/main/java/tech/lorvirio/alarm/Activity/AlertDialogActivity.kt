/*
 * Posts a high-priority notification that opens SplashActivity when tapped, then shows a
 * borderless, non-cancelable dialog with the same warning text. onCreate drives everything: it
 * fetches the notification manager, registers the channel on Android O and later, posts the
 * notification, and then builds and shows the dialog. notificationManager must be assigned before
 * createNotificationChannel runs. Both dialog buttons close the dialog and finish the activity,
 * and the deactivate button first calls sendDeactivateSms on MainActivity.controller.
 */
package tech.lorvirio.alarm.Activity

import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.core.app.NotificationCompat

import tech.lorvirio.alarm.R

import java.util.Random

class AlertDialogActivity : Activity() {


    /**
     * Assigned in onCreate just before createNotificationChannel reads it; reading it any earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var notificationManager: NotificationManager
    /**
     * The same id is used for the channel and the builder, so on O and later the notification is
     * posted to the channel configured here.
     */
    private val channelId = "TCAChannel"

    /**
     * Runs on every onCreate; registering an id that already exists is allowed, and a later call
     * does not change that channel's importance.
     */
    private fun createNotificationChannel() {
        val name = getString(R.string.notifications_admin_channel_name)
        val description = getString(R.string.notifications_admin_channel_description)
        val mChannel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH)
        mChannel.description = description
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(true)
        notificationManager.createNotificationChannel(mChannel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Prepare intent which is triggered if the
        // notification is selected
        val intent = Intent(this, SplashActivity::class.java)
        // Clears all launch flags on the tap intent.
        intent.flags = 0
        // Request code 0 with the same target means repeated alerts reuse one PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes it.
        val pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationManager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Set notification information:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel()
        val rnds = Random()
        // The id is random in 0..59999, so successive alerts usually stack as separate
        // notifications; if two draws collide, the later one replaces the earlier.
        val id = rnds.nextInt(60000)

        // On O and later, the channel's settings govern sound, so setSound only takes effect on
        // older versions.
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(this, channelId).setSmallIcon(R.mipmap.ic_launcher).setContentTitle("TCA").setContentText("Attention !! verifier votre locale").setAutoCancel(true).setContentIntent(pIntent)
                .setSound(sound)

        // Send out the notification
        (this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id, builder.build())


        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_gdpr_alert_alarm)
        // With no back-press or outside-touch dismissal, the two buttons are the only way out, and
        // both also finish the activity.
        dialog.setCancelable(false)
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        val text = dialog.findViewById<TextView>(R.id.dialogMsgBasic)
        val confirmButton = dialog.findViewById<Button>(R.id.bt_confirm)
        val deactivateButton = dialog.findViewById<Button>(R.id.bt_desactive)

        text.text ="Attention !! verifier votre locale"
        confirmButton.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        deactivateButton.setOnClickListener {
            // Asks the controller to send the deactivation SMS before the dialog and activity
            // close.
            MainActivity.controller.sendDeactivateSms()
            dialog.dismiss()
            finish()
        }

        dialog.show()
        // The attributes are applied after show(), so the wrap-content size replaces the window
        // size set when the dialog is shown.
        dialog.window!!.attributes = lp

    }

}
