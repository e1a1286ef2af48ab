/*
 * Shows the About screen: initView binds views, labels the version and restyles the about text,
 * then initClick wires the back, icon and copy actions. This order matters because the listeners
 * dereference the views with !!. Five icon taps within two seconds reveal the device ID panel, and
 * the copy button puts that same ID on the clipboard.
 */
package com.rennonor.vpn.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.TextPaint
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.rennonor.vpn.R
import com.rennonor.vpn.utils.Utils
import com.rennonor.vpn.utils.security.GetSomeUniqueKeys

class AboutActivity : BaseActivity() {

    private var llback: LinearLayout? = null
    private var tvVersion: TextView? = null
    private var tvAbout: TextView? = null
    private var ivICON: ImageView? = null
    private var versionName: String? = null
    private var copy: TextView? = null
    private var tvId: TextView? = null
    private var clID: ConstraintLayout? = null
    /**
     * Holds the last five icon tap times; it is null until a tap and is reset after each reveal.
     */
    var mHits: LongArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        initView()
        initClick()
    }

    private fun initView() {
        llback = findViewById(R.id.ll_back)
        tvVersion = findViewById(R.id.tv_version_app)
        ivICON = findViewById(R.id.iv_icon_app)
        copy = findViewById(R.id.tv_copy)
        tvId = findViewById(R.id.tv_id)
        clID = findViewById(R.id.cl_device_id)
        tvAbout = findViewById(R.id.tv_about)
        // Falls back to "1.0.0" if the package lookup throws NameNotFoundException.
        versionName = try {
            Utils.getVersionName(this)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "1.0.0"
        }
        tvVersion?.text = "V$versionName"
        val noUnderline = NoUnderlineSpan()
        // Only Spannable text can take the span; plain text is left unstyled.
        if (tvAbout?.text is Spannable) {
            (tvAbout!!.text as Spannable).setSpan(
                noUnderline,
                0,
                (tvAbout!!.text as Spannable).length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun onPause() {
        super.onPause()
    }

    private fun initClick() {
        llback!!.setOnClickListener { finish() }
        ivICON!!.setOnClickListener { onDisplaySettingButton() }
        copy!!.setOnClickListener {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData =
                ClipData.newPlainText("Label", GetSomeUniqueKeys.getUniqueId(this@AboutActivity))
            cm.setPrimaryClip(mClipData)
            Toast.makeText(this@AboutActivity, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onDisplaySettingButton() {
        if (mHits == null) {
            mHits = LongArray(5)
        }
        // Shifts the entries left and drops the oldest, so index 0 holds the tap from four taps
        // back.
        System.arraycopy(mHits!!, 1, mHits!!, 0, mHits!!.size - 1)
        mHits!![mHits!!.size - 1] = SystemClock.uptimeMillis()
        //判断如果连续点击5次的时间差 小于等于2秒则显示设备ID
        if (SystemClock.uptimeMillis() - mHits!![0] <= 2000) {
            mHits = null
            tvId?.text = GetSomeUniqueKeys.getUniqueId(this@AboutActivity)
            clID?.visibility = View.VISIBLE
        }
    }

    /**
     * It is inner so it can read the activity's resources; it sets the text color and clears the
     * underline for its range.
     */
    inner class NoUnderlineSpan : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = resources.getColor(R.color.colorTextBlack)
            ds.isUnderlineText = false
        }
    }


}
