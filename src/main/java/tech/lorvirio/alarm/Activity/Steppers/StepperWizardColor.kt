/*
 * Runs a first-launch walkthrough: a four-page ViewPager whose title, description, image and
 * background are taken by page index from parallel arrays, and it then leads to the PIN screen.
 * onCreate reads the "ISFIRSTTIME" preference and sets it to "false". On later launches it starts
 * PinCheckActivity and finishes. The page-change listener keeps currentPage, the dot indicator and
 * both buttons in step with the visible page. The skip button advances one page, or on the last
 * page opens PinCheckActivity, which is also what the got-it button does; that button appears only
 * on the last page.
 */
package tech.lorvirio.alarm.Activity.Steppers

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import tech.lorvirio.alarm.Activity.Pin.PinCheckActivity
import tech.lorvirio.alarm.R
import tech.lorvirio.alarm.session.SessionManager
import tech.lorvirio.alarm.session.StatusBarHelper

class StepperWizardColor : AppCompatActivity() {

    /**
     * Written only by the page listener and read by the skip button; it starts at 0 to match the
     * pager's first page.
     */
    var currentPage = 0
    private var viewPager: ViewPager? = null
    private var pagerAdapter: StepperPagerAdapter? = null
    private var gotItButton: Button? = null

    /**
     * titles, descriptions, images and backgroundColors are parallel arrays read with the same
     * page index, and getCount uses titles.size, so all four must have the same length.
     */
    private val titles = arrayOf(
        "Merci d'avoir choisi Veltra V300!",
        "Gestion des appareils",
        "Panneau de configuration",
        "Sécurité")
    private val descriptions = arrayOf(
        "Notre application devrait vous aider à configurer, envoyer et recevoir des commandes SMS afin de contrôler votre appareil.",
        "Vous pouvez gérer plusieurs appareils Veltra V300. Pour chaque appareil que vous ajoutez, vous devrez fournir le nom de l'appareil, le numéro de la carte SIM mobile et le mot de passe. Assurez-vous d'avoir un solde suffisant dans votre téléphone et la carte SIM de l'appareil.",
        "Utilisez le panneau de configuration de chaque appareil pour ajouter et supprimer des numéros de mobile d'utilisateurs et définir d'autres options telles que le nom et le délai des relais.",
        "Pour une couche de sécurité supplémentaire, l'écran suivant vous invitera à configurer un code PIN à 4 chiffres pour sécuriser l'accès à notre application.")

    private val images = intArrayOf(
        R.drawable.logo,
        R.drawable.ic_baseline_speaker_phone_24,
        R.drawable.ic_baseline_app_settings_alt_24,
        R.drawable.ic_baseline_screen_lock_portrait_24)
    private val backgroundColors = intArrayOf(
        R.color.white,
        R.color.blue_grey_600,
        R.color.wize,
        R.color.custom
    )

    private var pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(i: Int, v: Float, i2: Int) {}
        // Page 2 gets white skip text and every other page gets #211b45, so the label stays
        // readable on that page's background.
        override fun onPageSelected(i: Int) {
            currentPage = i
            val skipButton = findViewById<Button>(R.id.btn_skip)
            skipButton.setTextColor(
                if (i == 2) Color.parseColor("#ffffff") else Color.parseColor("#211b45")
            )
            drawDots(i)
            // With four titles the last index is 3: there the got-it button shows and skip reads
            // "Commencer", while pages 0–2 hide it and read "Suivant".
            if (i == titles.size - 1) {
                gotItButton!!.visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_skip).text = "Commencer"
            } else {
                gotItButton!!.visibility = View.GONE
                findViewById<Button>(R.id.btn_skip).text = "Suivant"
            }
        }

        override fun onPageScrollStateChanged(i: Int) {}
    }

    /**
     * All dots are rebuilt on each call: old views are removed, four 15×15 pixel dots are added
     * with the overlay tint, and then the current one is retinted, so currentIndex must be 0–3.
     */
    private fun drawDots(currentIndex: Int) {
        val dotsLayout = findViewById<LinearLayout>(R.id.layoutDots)
        val dots = arrayOfNulls<ImageView>(4)
        dotsLayout.removeAllViews()
        for (i in dots.indices) {
            dots[i] = ImageView(this)
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams(15, 15))
            lp.setMargins(10, 10, 10, 10)
            dots[i]!!.layoutParams = lp
            dots[i]!!.setImageResource(R.drawable.shape_circle)
            dots[i]!!.setColorFilter(
                resources.getColor(R.color.overlay_dark_30),
                PorterDuff.Mode.SRC_IN
            )
            dotsLayout.addView(dots[i])
        }
        // Setting the filter again replaces the overlay tint given in the loop, which marks the
        // selected page.
        dots[currentIndex]!!.setImageResource(R.drawable.shape_circle)
        dots[currentIndex]!!.setColorFilter(
            resources.getColor(R.color.grey_10),
            PorterDuff.Mode.SRC_IN
        )
    }

    private fun setupViews() {
        viewPager = findViewById<ViewPager>(R.id.view_pager)
        gotItButton = findViewById<Button>(R.id.btn_got_it)
        // The listener fires only when the page changes, so the dots for the first page are drawn
        // here.
        drawDots(0)
        pagerAdapter = StepperPagerAdapter()
        viewPager!!.adapter = pagerAdapter
        viewPager!!.addOnPageChangeListener(pageChangeListener)
        // Hidden at start because page 0 is not the last page; onPageSelected shows it on page 3.
        gotItButton!!.visibility = View.GONE
        gotItButton!!.setOnClickListener {
            val i = Intent(this@StepperWizardColor, PinCheckActivity::class.java)
            startActivity(i)
            finish()
        }

        val btnSkip = findViewById<Button>(R.id.btn_skip)
        btnSkip.setOnClickListener {
            // On page 1, for example, a tap calls setCurrentItem(2, true), which fires
            // onPageSelected(2), and that updates currentPage and the labels.
            if (currentPage == 3) {
                val i = Intent(this@StepperWizardColor, PinCheckActivity::class.java)
                startActivity(i)
                finish()
            } else {
                viewPager!!.setCurrentItem(currentPage + 1, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Check if this is the first time the application is started
        val firstTimeOpen = SessionManager.getInstance().getPref(this, "ISFIRSTTIME", "true")
        if (firstTimeOpen.isNullOrEmpty() || firstTimeOpen == "true") {
            // The application is being started for the first time
            SessionManager.getInstance().setPref(this, "ISFIRSTTIME", "false")
            // Continue with the application setup
        } else {
            // The application is not being started for the first time
            SessionManager.getInstance().setPref(this, "ISFIRSTTIME", "false")
            // startActivity and finish do not end onCreate, so the layout and views below are
            // still set up before the activity closes.
            val i = Intent(this, PinCheckActivity::class.java)
            startActivity(i)
            finish()
        }
        setContentView(R.layout.activity_stepper_wizard_color)
        setupViews()
        StatusBarHelper.styleSystemBar(this)
    }

    /**
     * It is an inner class so that it can read the activity's arrays, resources and system
     * services.
     */
    inner class StepperPagerAdapter : PagerAdapter() {
        private var cachedInflater: LayoutInflater? = null
        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        /**
         * Each page is inflated fresh. Page 0 gets #211b45 text and an untinted image, and other
         * pages get white text and a white-tinted image.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            cachedInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val v = cachedInflater!!.inflate(R.layout.item_stepper_wizard_color, container, false)
            v.findViewById<TextView>(R.id.title).text = titles[position]
            v.findViewById<TextView>(R.id.description).text = descriptions[position]
            v.findViewById<TextView>(R.id.title).setTextColor(
                if (position == 0) Color.parseColor("#211b45") else Color.parseColor("#ffffff")
            )
            v.findViewById<TextView>(R.id.description).setTextColor(
                if (position == 0) Color.parseColor("#211b45") else Color.parseColor("#ffffff")
            )
            if (position == 0) {
                v.findViewById<ImageView>(R.id.image).colorFilter = null
            } else {
                v.findViewById<ImageView>(R.id.image).setColorFilter(Color.WHITE)
            }
            v.findViewById<ImageView>(R.id.image).setImageResource(images[position])
            v.findViewById<RelativeLayout>(R.id.lyt_parent).setBackgroundColor(
                resources.getColor(backgroundColors[position])
            )
            // Adding the view and returning that same view is what the identity check in
            // isViewFromObject relies on.
            container.addView(v)
            return v
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }
}
