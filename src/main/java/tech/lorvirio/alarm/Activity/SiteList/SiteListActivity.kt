/*
 * Shows the stored list of Site records and lets the user delete them. onResume reads a JSON
 * string from SessionManager preferences under "MRECEIVERList" and parses it with Gson into sites.
 * It passes the list to SessionManager.setSites, then shows either a RecyclerView backed by
 * SiteListAdapter or an empty-state layout. The adapter reports delete taps back through
 * OnSiteActionListener. onDeleteClick asks for confirmation, removes the site, writes the
 * remaining list back as JSON and rebuilds the same views.
 */
package tech.lorvirio.alarm.Activity.SiteList

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import tech.lorvirio.alarm.Activity.AboutUs
import tech.lorvirio.alarm.Activity.PhoneVerif.VerificationPhone
import tech.lorvirio.alarm.R
import tech.lorvirio.alarm.ViewIds
import tech.lorvirio.alarm.model.Site
import tech.lorvirio.alarm.session.SessionManager
import tech.lorvirio.alarm.session.StatusBarHelper

class SiteListActivity : AppCompatActivity(), SiteListAdapter.OnSiteActionListener {
    /**
     * Replaced on every onResume, so this holds the stored list as of the last resume minus any
     * deletions since; other classes can read it but only this class assigns it.
     */
    var sites: MutableList<Site>? = null
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.site_list_activity)
        StatusBarHelper.setStatusBarColor(this, R.color.grey_20)
        val toolbar = findViewById<Toolbar>(R.id.tool)
        setSupportActionBar(toolbar)
        // The `!!` relies on setSupportActionBar having just installed the toolbar as the action
        // bar.
        supportActionBar!!.setTitle(null)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The icon tinted here is the up arrow enabled just above, so this call has to stay after
        // setDisplayHomeAsUpEnabled.
        toolbar.navigationIcon!!.setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_about) {
            val intent = Intent(this@SiteListActivity, AboutUs::class.java)
            startActivity(intent)
        }else if (item.itemId == R.id.action_settings) {
            val intent = Intent(this@SiteListActivity, VerificationPhone::class.java)
            startActivity(intent)
        }
        // Both branches fall through to the superclass call, so the method returns its result
        // rather than true.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reloading here rather than in onCreate means the list matches whatever is stored each time
     * the activity returns to the front.
     */
    override fun onResume() {
        super.onResume()
        val siteList = SessionManager.getInstance().getPref(this, "MRECEIVERList", "")
        // A missing or blank preference (default "") gives an empty list, so Gson is never handed
        // empty input.
        if (siteList.isNullOrEmpty()) {
            sites = ArrayList()
        }else{
            sites = Gson().fromJson(siteList, SiteListType().type)
        }

        // The cast needs a java.util.ArrayList: the branch above creates one, and Gson builds an
        // ArrayList for a List type.
        SessionManager.setSites(sites as ArrayList<Site>)

        // The two view states are: empty hides the list and its title and shows the empty layout,
        // otherwise the reverse plus a fresh adapter; onDeleteClick repeats this same block.
        if (sites.isNullOrEmpty()) {
            val recyclerView = findViewById<RecyclerView>(ViewIds.recycleSite)
            recyclerView.visibility = View.GONE
            val listTitle = findViewById<TextView>(ViewIds.listTxt)
            listTitle.visibility = View.GONE
            val emptyLayout = findViewById<LinearLayout>(ViewIds.empty)
            emptyLayout.visibility = View.VISIBLE
        } else {
            val emptyLayout = findViewById<LinearLayout>(ViewIds.empty)
            emptyLayout.visibility = View.GONE
            val recyclerView = findViewById<RecyclerView>(ViewIds.recycleSite)
            recyclerView.visibility = View.VISIBLE
            val listTitle = findViewById<TextView>(ViewIds.listTxt)
            listTitle.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(this@SiteListActivity, LinearLayoutManager.VERTICAL, false)
            // The adapter is bound to the same list object that the delete handler later mutates.
            recyclerView.adapter = SiteListAdapter(this@SiteListActivity, sites!!, this@SiteListActivity)
        }
    }

    /**
     * Only the confirm button changes data; cancel, back or an outside tap just close the dialog.
     */
    override fun onDeleteClick(view: View, site: Site) {
        val d = Dialog(this)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(R.layout.dialog_gdpr_basic)
        d.setCancelable(true)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        d.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = WindowManager.LayoutParams()
        // The copied attributes with wrap-content size are applied to the window only after show()
        // at the end of this method.
        lp.copyFrom(d.window!!.attributes)
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        val message = d.findViewById<TextView>(ViewIds.dialogMsgBasic)
        message.text = "Êtes-vous sûr de vouloir supprimer cet appareil?"
        d.findViewById<Button>(ViewIds.btnCancel).setOnClickListener { d.dismiss() }
        d.findViewById<Button>(ViewIds.btnConfirm).setOnClickListener {
            // The check uses Site equality. If the site is no longer in the list, nothing is
            // written, but the dialog is still dismissed.
            if (sites!!.contains(site)) {
                sites!!.remove(site)
                // The whole remaining list overwrites the stored value, so the next onResume reads
                // back the list without this site.
                SessionManager.getInstance().setPref(this@SiteListActivity, "MRECEIVERList", Gson().toJson(sites))
                if (sites.isNullOrEmpty()) {
                    val recyclerView = findViewById<RecyclerView>(ViewIds.recycleSite)
                    recyclerView.visibility = View.GONE
                    val listTitle = findViewById<TextView>(ViewIds.listTxt)
                    listTitle.visibility = View.GONE
                    val emptyLayout = findViewById<LinearLayout>(ViewIds.empty)
                    emptyLayout.visibility = View.VISIBLE
                } else {
                    val emptyLayout = findViewById<LinearLayout>(ViewIds.empty)
                    emptyLayout.visibility = View.GONE
                    val recyclerView = findViewById<RecyclerView>(ViewIds.recycleSite)
                    recyclerView.visibility = View.VISIBLE
                    val listTitle = findViewById<TextView>(ViewIds.listTxt)
                    listTitle.visibility = View.VISIBLE
                    recyclerView.layoutManager = LinearLayoutManager(this@SiteListActivity, LinearLayoutManager.VERTICAL, false)
                    // A new adapter is built over the shortened list instead of notifying the old
                    // one of the removal.
                    recyclerView.adapter = SiteListAdapter(this@SiteListActivity, sites!!, this@SiteListActivity)
                }
            }
            d.dismiss()
        }
        d.show()
        d.window!!.attributes = lp
    }

    /**
     * The TypeToken subclass keeps the Site element type at runtime, so Gson builds Site objects
     * instead of generic maps.
     */
    private class SiteListType : TypeToken<MutableList<Site?>?>()
}
