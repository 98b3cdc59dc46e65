/*
 * Handles incoming SMS broadcasts. It joins the parts of a multi-part message into one body and
 * keeps the sender address, then acts only when the sender equals "+216" followed by the phone of
 * the site stored as JSON under "CurrentUser". For a matching sender, it closes open dialogs and
 * sends any body containing a comma to parseSettings. It then matches the lowercased body against
 * fixed replies and updates the command, result message and status text on
 * MainActivity.controller, or launches AlertDialogActivity. Unknown bodies do nothing.
 */
package tech.lorvirio.alarm.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Telephony
import android.telephony.SmsMessage
import android.util.Log

import com.google.gson.Gson

import tech.lorvirio.alarm.Activity.Settings.Settings
import tech.lorvirio.alarm.model.Site
import tech.lorvirio.alarm.session.SessionManager

class SmsBroadcastReceiver : BroadcastReceiver() {

    /**
     * Compared against intent.action; other broadcasts that reach this receiver are ignored.
     */
    private val SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED"
     override fun onReceive(context: Context, intent: Intent) {

        if (intent.action == SMS_RECEIVED) {

            val msgFrom: String
            val msgBody: String

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                /* Get the SMS message passed in */
                val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent)
                val smsMsg = StringBuilder()
                // Keeps the sender of the last part; if the array is empty, the sender stays empty
                // and fails the sender check.
                var lastSender = ""
                for (msg in messages) {
                    lastSender = msg.displayOriginatingAddress
                    // Parts are joined in order, so the parts "alarme " and "desactivee" give
                    // "alarme desactivee", which the when block then matches.
                    smsMsg.append(msg.messageBody)
                }
                msgBody = smsMsg.toString()
                msgFrom = lastSender
            } else {
                val bundle = intent.extras
                if (bundle != null) {
                    // If the bundle has no "pdus" entry, the error is logged and the broadcast is
                    // dropped.
                    val pdus = bundle.get("pdus") as Array<Any?>? ?: run {
                        Log.e("SmsBroadcastReceiver", "SmsBundle had no pdus key")
                        return
                    }
                    val messages = Array(pdus.size) { SmsMessage.createFromPdu(pdus[it] as ByteArray) }
                    val smsMsg = StringBuilder()
                    for (index in messages.indices) {
                        smsMsg.append(messages[index].messageBody)
                    }
                    // The sender comes from the first part; a null address becomes the string
                    // "null" and so never matches the site phone.
                    msgFrom = "${messages[0].originatingAddress}"
                    msgBody = smsMsg.toString()
                } else {
                    // With no extras, the empty sender cannot equal a string that starts with
                    // "+216", so nothing is handled.
                    msgBody = ""
                    msgFrom = ""
                }
            }
            val pref = SessionManager.getInstance().getPref(context, "CurrentUser", "")
            val site: Site? = Gson().fromJson<Site>(pref, Site::class.java)
            // Processing only continues when a stored site was decoded; otherwise the SMS is
            // ignored.
            if(site!=null) {

                // An exact string match: a site phone of "12345678" accepts only the sender
                // "+21612345678".
                if ( msgFrom=="+216"+site.phone) {
                    // Open dialogs are closed before dispatch on every matching SMS, even if the
                    // body is then ignored.
                    MainActivity.controller.dismissAlarmDialog()
                    Settings.dismissDialog()
                    // A settings body is still passed to the when below; unless it equals one of
                    // the fixed replies, it reaches else and changes nothing more.
                    if (msgBody.contains(",")) MainActivity.controller.parseSettings(msgBody)




                    // Lowercasing makes "Alarme Desactivee" match, but surrounding spaces still
                    // prevent a match here.
                    when (msgBody.toLowerCase()) {
                        "mdp modifier" -> {
                            // Sent in reply to a password change; storing the password is left to
                            // Settings.
                            Settings.savePassword()




                        }


                        "numero 1 enregiste", "numero 2 enregiste", "numero 3 enregiste", "numero 4 enregiste", "numero 5 enregiste",  "numero 1 supprime", "numero 2 supprime", "numero 3 supprime", "numero 4 supprime", "numero 5 supprime"

                        ->{}
                        "alarme desactivee" -> {
                            // Each deactivation reply sets command 2, reports result code 2 and
                            // shows the inactive status; activation replies use 1 and show the
                            // active status.
                            MainActivity.controller.setCommand(2)
                            MainActivity.controller.handleSmsResult("Votre alarme est maintenant désactivée", 2)
                            MainActivity.controller.setStatusText(false)
                        }
                        "alarme deja desactivee" -> {
                            MainActivity.controller.setCommand(2)
                            MainActivity.controller.handleSmsResult("Votre alarme est déjà désactivée", 2)
                            MainActivity.controller.setStatusText(false)
                        }
                        "alarme deja activee" -> {
                            MainActivity.controller.setCommand(1)
                            MainActivity.controller.handleSmsResult("Votre alarme est déjà active", 1)
                            MainActivity.controller.setStatusText(true)
                        }
                        "activation manuelle" -> {
                            MainActivity.controller.setCommand(1)
                            MainActivity.controller.handleSmsResult("Votre alarme est active manuellement", 1)
                            MainActivity.controller.setStatusText(true)
                        }
                        "desactivation manuelle"-> {
                            MainActivity.controller.setCommand(2)
                            MainActivity.controller.handleSmsResult("Votre alarme est désactivée manuellement", 2)
                            MainActivity.controller.setStatusText(false)
                        }
                        "attention !! verifier votre locale" ->{
                            // This local intent shadows the broadcast intent.
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from a receiver context.
                            val intent = Intent(context.applicationContext, AlertDialogActivity::class.java)
                            intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)

                        }
                        "relay 1 actionne" -> {
                            // Relay 1 uses command 3 and relay 2 uses command 4, whether the relay
                            // was switched on or off; relay replies leave the status text
                            // unchanged.
                            MainActivity.controller.setCommand(3)
                            MainActivity.controller.handleSmsResult("relais", 1)


                        }
                        "relay 2 actionne" -> {
                            MainActivity.controller.setCommand(4)
                            MainActivity.controller.handleSmsResult("relais", 1)

                        }
                        "relay 1 desactionne" -> {
                            MainActivity.controller.setCommand(3)
                            MainActivity.controller.handleSmsResult("relais", 1)



                        }
                        "relay 2 desactionne" -> {
                            MainActivity.controller.setCommand(4)
                            MainActivity.controller.handleSmsResult("relais", 1)

                        }
                        "delai relay 1 modifie" -> {}
                        "delai relay 2 modifie" -> {}
                        // Only this command is matched ignoring surrounding whitespace
                        else -> if (msgBody.toLowerCase().trim() == "alarme activee") {
                            // Only this reply is compared after trimming, so "alarme activee "
                            // with trailing spaces still counts as activation.
                            MainActivity.controller.setCommand(1)
                            MainActivity.controller.handleSmsResult("Votre alarme est active maintenant", 1)
                            MainActivity.controller.setStatusText(true)
                        }

                    }
                }
            }
        }



    }
}
