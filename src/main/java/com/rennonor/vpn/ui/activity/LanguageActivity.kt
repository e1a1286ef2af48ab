/*
 * Shows a list of nine languages, each row with a radio icon, marks the language currently in
 * effect, and applies a new one when a row is tapped. onCreate inflates activity_language, reads
 * the stored language type from AppConfiguration into languageType, and looks up every view into
 * nullable fields. It then calls itemLanguageText, which sets the nine icons from that type, or
 * from the locale LanguageUtils reports when no type matches. Last, initClickListener routes row
 * taps to onClick, which sets the icons, hands the matching ChangeLanguageHelper constant to
 * changeLanguage and calls LanguageUtils.toRestartMainActivity. Both helpers read fields that are
 * only filled in onCreate, so the lookups must run before them.
 */
package com.rennonor.vpn.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.rennonor.vpn.R
import com.rennonor.vpn.utils.config.AppConfiguration
import com.rennonor.vpn.utils.config.ChangeLanguageHelper
import com.rennonor.vpn.utils.config.LanguageUtils

/**
 * Implements View.OnClickListener itself, so one onClick serves all nine language rows and tells
 * them apart by view id. The back row is the only view given a separate listener.
 */
class LanguageActivity : BaseActivity(), View.OnClickListener {
    private var clLanguage: ConstraintLayout? = null
    private var tvTitle: TextView? = null
    /**
     * Radio icons, one per language row. Each always shows either ic_radio_selected or
     * ic_radio_unselect. Every branch in onClick and itemLanguageText sets all nine, so after any
     * branch exactly one icon is selected, as long as all nine lookups found their views. A
     * language added to the screen needs its own line in every branch of both methods, or its icon
     * keeps a stale state.
     */
    private var ivEnglishDone: ImageView? = null
    private var ivSpanishDone: ImageView? = null
    private var ivPortugueseDone: ImageView? = null
    private var ivArabicDone: ImageView? = null
    private var ivFrenchDone: ImageView? = null
    private var ivTDCNDone: ImageView? = null
    private var ivFADone: ImageView? = null
    private var ivINDone: ImageView? = null
    private var ivHIDone: ImageView? = null

    /**
     * Tappable language rows. onClick relies on their ids (R.id.cl_english and the rest) matching
     * its when branches. A row whose id is not listed there does nothing when tapped.
     */
    private var clEnglish: ConstraintLayout? = null
    private var clSpanish: ConstraintLayout? = null
    private var clPortuguese: ConstraintLayout? = null
    private var clArabic: ConstraintLayout? = null
    private var clFrench: ConstraintLayout? = null
    private var clTDCN: ConstraintLayout? = null
    private var clFA: ConstraintLayout? = null
    private var clIN: ConstraintLayout? = null
    private var clHI: ConstraintLayout? = null

    private var tvEnglish: TextView? = null
    private var tvSpanish: TextView? = null
    private var tvPortuguese: TextView? = null
    private var tvArabic: TextView? = null
    private var tvFrench: TextView? = null
    private var tvTDCN: TextView? = null
    private var tvFA: TextView? = null
    private var tvIN: TextView? = null
    private var tvHI: TextView? = null

    /**
     * Row that closes the screen. It gets its own listener in initClickListener, so it never
     * reaches onClick.
     */
    private var llBack: LinearLayout? = null
    private var ivBack: ImageView? = null
    private var llLine: LinearLayout? = null
    private var darkMode: String? = null
    /**
     * Stored language type, read once in onCreate. It stays at 0 until then, and onClick never
     * updates it: taps set the icons directly instead of going back through itemLanguageText.
     */
    private var languageType = 0
    /**
     * Order matters here: the layout must be set before any findViewById, and every field must be
     * filled before itemLanguageText and initClickListener run, because both read the fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        // Read before the icons are looked up but used only by itemLanguageText at the end of
        // onCreate. The value decides which row opens selected.
        languageType = AppConfiguration.getLanguageType(this)
        clLanguage = findViewById<ConstraintLayout>(R.id.cl_language)
        // Looked up with an id from the com.rennonor.vpn.network.tec R class rather than this
        // module's R. findViewById searches only the activity_language hierarchy, so the result is
        // null unless a view there carries that id.
        ivBack = findViewById<ImageView>(com.rennonor.vpn.network.tec.R.id.hk)
        // Lookups return null for any id missing from activity_language. Later code guards each
        // use with ?. or an explicit null check, so a missing view is skipped rather than
        // crashing.
        ivEnglishDone = findViewById<ImageView>(R.id.iv_english_done)
        ivSpanishDone = findViewById<ImageView>(R.id.iv_spanish_done)
        ivPortugueseDone = findViewById<ImageView>(R.id.iv_portuguese_done)
        ivArabicDone = findViewById<ImageView>(R.id.iv_arabic_done)
        ivFrenchDone = findViewById<ImageView>(R.id.iv_french_done)
        ivTDCNDone = findViewById<ImageView>(R.id.iv_cn_td_done)
        ivFADone = findViewById<ImageView>(R.id.iv_fa_done)
        ivHIDone = findViewById<ImageView>(R.id.iv_hi_done)
        ivINDone = findViewById<ImageView>(R.id.iv_in_done)
        clEnglish = findViewById<ConstraintLayout>(R.id.cl_english)
        clSpanish = findViewById<ConstraintLayout>(R.id.cl_spanish)
        clPortuguese = findViewById<ConstraintLayout>(R.id.cl_portuguese)
        clArabic = findViewById<ConstraintLayout>(R.id.cl_arabic)
        clFrench = findViewById<ConstraintLayout>(R.id.cl_french)
        clTDCN = findViewById<ConstraintLayout>(R.id.cl_cn_td)
        clFA = findViewById<ConstraintLayout>(R.id.cl_fa)
        clIN = findViewById<ConstraintLayout>(R.id.cl_in)
        clHI = findViewById<ConstraintLayout>(R.id.cl_hi)
        tvTitle = findViewById<TextView>(R.id.tv_title)
        tvEnglish = findViewById<TextView>(R.id.tv_english)
        tvSpanish = findViewById<TextView>(R.id.tv_spanish)
        tvPortuguese = findViewById<TextView>(R.id.tv_portuguese)
        tvArabic = findViewById<TextView>(R.id.tv_arabic)
        tvFrench = findViewById<TextView>(R.id.tv_french)
        tvTDCN = findViewById<TextView>(R.id.tv_cn_td)
        tvFA = findViewById<TextView>(R.id.tv_fa)
        tvHI = findViewById<TextView>(R.id.tv_hi)
        tvIN = findViewById<TextView>(R.id.tv_in)
        llBack = findViewById<LinearLayout>(R.id.ll_language_back)
        llLine = findViewById<LinearLayout>(R.id.ll_line)

        // Both calls run inside onCreate, before the screen is shown, so it opens with the icons
        // already set and the rows already clickable.
        itemLanguageText()
        initClickListener()
    }

    /**
     * Registers this activity as the listener for all nine rows, so their taps arrive in onClick.
     * The back row instead gets an inline listener that only calls finish.
     */
    private fun initClickListener() {
        // Each null check mirrors a lookup in onCreate. A row absent from the layout gets no
        // listener, and `!!` is reached only after the check passed.
        if (clEnglish != null) clEnglish!!.setOnClickListener(this)
        if (clSpanish != null) clSpanish!!.setOnClickListener(this)
        if (clPortuguese != null) clPortuguese!!.setOnClickListener(this)
        if (clArabic != null) clArabic!!.setOnClickListener(this)
        if (clFrench != null) clFrench!!.setOnClickListener(this)
        if (clTDCN != null) clTDCN!!.setOnClickListener(this)
        if (clFA != null) clFA!!.setOnClickListener(this)
        if (clIN != null) clIN!!.setOnClickListener(this)
        if (clHI != null) clHI!!.setOnClickListener(this)
        // Separate listener, so the back row never passes through onClick's when and cannot change
        // the language.
        if (llBack != null) llBack!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Handles taps on the nine rows. Each branch follows the same three steps: set the tapped
     * row's icon to selected and the other eight to unselected, pass the matching
     * ChangeLanguageHelper constant to changeLanguage, then call
     * LanguageUtils.toRestartMainActivity. Example: a tap on cl_fa selects ivFADone, clears the
     * other eight icons, and calls changeLanguage with LANGUAGE_FA.
     */
    override fun onClick(v: View) {
        // No else branch: a click from any view whose id is not one of the nine row ids changes
        // nothing.
        when (v.id) {
            R.id.cl_english -> {
                // Icons are updated before the language call, so the tapped row shows as selected
                // right away, whatever the restart call does afterwards.
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_selected)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                // changeLanguage is called before toRestartMainActivity, so anything the restart
                // starts runs after the new language was passed in.
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_ENGLISH)
                LanguageUtils.toRestartMainActivity(this)
            }

            // Spanish row: selects ivSpanishDone and passes LANGUAGE_SPANISH, the same constant
            // itemLanguageText checks to select this row on the next open.
            R.id.cl_spanish -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_selected)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_SPANISH)
                LanguageUtils.toRestartMainActivity(this)
            }

            // Portuguese row: selects ivPortugueseDone and passes LANGUAGE_PT, which
            // itemLanguageText maps back to this same row.
            R.id.cl_portuguese -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_selected)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_PT)
                LanguageUtils.toRestartMainActivity(this)
            }

            // Arabic row: selects ivArabicDone and passes LANGUAGE_AR.
            R.id.cl_arabic -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_selected)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_AR)
                LanguageUtils.toRestartMainActivity(this)
            }

            // French row: selects ivFrenchDone and passes LANGUAGE_FRENCH. The locale fallback in
            // itemLanguageText compares against LanguageUtils.FRANCE for this same row.
            R.id.cl_french -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_selected)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_FRENCH)
                LanguageUtils.toRestartMainActivity(this)
            }

            // Row with the id cl_cn_td: selects ivTDCNDone and passes LANGUAGE_CHINA_F.
            R.id.cl_cn_td -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_selected)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                // Code 2 (traditional Chinese) is read back as this row.
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_CHINA_F)
                LanguageUtils.toRestartMainActivity(this)
            }


            // Row with the id cl_fa: selects ivFADone and passes LANGUAGE_FA.
            R.id.cl_fa -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_selected)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_FA)
                LanguageUtils.toRestartMainActivity(this)
            }

            // Row with the id cl_in: selects ivINDone and passes LANGUAGE_IN.
            R.id.cl_in -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_selected)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_IN)
                LanguageUtils.toRestartMainActivity(this)
            }

            // Row with the id cl_hi: selects ivHIDone and passes LANGUAGE_HI. This is the last
            // branch, so any other view id falls out of the when without effect.
            R.id.cl_hi -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_selected)
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_HI)
                LanguageUtils.toRestartMainActivity(this)
            }
        }
    }

    /**
     * Sets the nine icons to match the current language, without saving anything and without
     * restarting. It first matches languageType against the nine ChangeLanguageHelper constants
     * that onClick passes. Only when none match does it fall back to the language of the locale
     * from LanguageUtils.getSetLocale, and to English when that matches nothing either.
     */
    private fun itemLanguageText() {
        // Kotlin checks the branches top to bottom, so if two constants shared a value, the
        // earlier branch would win and the later row could never open selected.
        when (languageType) {
            // Example: languageType equal to LANGUAGE_ENGLISH selects ivEnglishDone and clears the
            // other eight icons.
            ChangeLanguageHelper.LANGUAGE_ENGLISH -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_selected)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
            }

            // Spanish type: selects ivSpanishDone.
            ChangeLanguageHelper.LANGUAGE_SPANISH -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_selected)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
            }

            // LANGUAGE_PT selects the Portuguese icon.
            ChangeLanguageHelper.LANGUAGE_PT -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_selected)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
            }

            // LANGUAGE_AR selects the Arabic icon.
            ChangeLanguageHelper.LANGUAGE_AR -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_selected)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
            }

            // LANGUAGE_FRENCH selects the French icon.
            ChangeLanguageHelper.LANGUAGE_FRENCH -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_selected)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
            }

            // LANGUAGE_CHINA_F selects ivTDCNDone, the same row onClick stores that constant for.
            ChangeLanguageHelper.LANGUAGE_CHINA_F -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_selected)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
            }

            // LANGUAGE_FA selects ivFADone.
            ChangeLanguageHelper.LANGUAGE_FA -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_selected)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
            }

            // LANGUAGE_IN selects ivINDone.
            ChangeLanguageHelper.LANGUAGE_IN -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_selected)
                ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
            }

            // LANGUAGE_HI selects ivHIDone. It is the last type checked before the locale
            // fallback.
            ChangeLanguageHelper.LANGUAGE_HI -> {
                ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                ivHIDone?.setImageResource(R.drawable.ic_radio_selected)
            }

            // No stored language type matched: mark the entry for the locale in use
            else -> {
                // The locale is fetched only in this fallback, so a stored type that matches a
                // constant overrides whatever the locale says.
                val setLocale = LanguageUtils.getSetLocale(this)
                // Only the language part is compared, so locales that differ just in country
                // select the same row. Checks run in list order, and the first language that
                // matches wins.
                if (setLocale.getLanguage() == LanguageUtils.ENGLISH.language) {
                    ivEnglishDone?.setImageResource(R.drawable.ic_radio_selected)
                    ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                } else if (setLocale.getLanguage() == LanguageUtils.SPANISH.language) {
                    ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivSpanishDone?.setImageResource(R.drawable.ic_radio_selected)
                    ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                } else if (setLocale.getLanguage() == LanguageUtils.PT.language) {
                    ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivPortugueseDone?.setImageResource(R.drawable.ic_radio_selected)
                    ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                } else if (setLocale.getLanguage() == LanguageUtils.AR.language) {
                    ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivArabicDone?.setImageResource(R.drawable.ic_radio_selected)
                    ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                } else if (setLocale.getLanguage() == LanguageUtils.FRANCE.language) {
                    ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFrenchDone?.setImageResource(R.drawable.ic_radio_selected)
                    ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                } else if (setLocale.getLanguage() == LanguageUtils.CHINESE.language) {
                    ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivTDCNDone?.setImageResource(R.drawable.ic_radio_selected)
                    ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                } else if (setLocale.getLanguage() == LanguageUtils.FA.language) {
                    ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFADone?.setImageResource(R.drawable.ic_radio_selected)
                    ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                } else if (setLocale.getLanguage() == LanguageUtils.IN.language) {
                    ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivINDone?.setImageResource(R.drawable.ic_radio_selected)
                    ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                } else if (setLocale.getLanguage() == LanguageUtils.HI.language) {
                    ivEnglishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivHIDone?.setImageResource(R.drawable.ic_radio_selected)
                } else {
                    // Default when neither the stored type nor the locale language matches any
                    // row. Example: a type outside the nine constants plus a locale language none
                    // of the LanguageUtils constants share ends here, and the English icon shows
                    // as selected.
                    ivEnglishDone?.setImageResource(R.drawable.ic_radio_selected)
                    ivSpanishDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivPortugueseDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivArabicDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFrenchDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivTDCNDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivFADone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivINDone?.setImageResource(R.drawable.ic_radio_unselect)
                    ivHIDone?.setImageResource(R.drawable.ic_radio_unselect)
                }
            }
        }
    }
}
