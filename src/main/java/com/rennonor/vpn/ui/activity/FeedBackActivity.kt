/*
 * Collects a feedback report (a type picked from a pop-up menu, an email address, free text and an
 * optional gallery image) and posts it as JSON through Volley. The text watcher only restyles the
 * submit button, and the click handler does the real validation before calling updateInfo. The
 * picked image is stored as Base64 in bitmapBase64 by onActivityResult, and updateInfo later reads
 * it, so the attachment is whatever was picked last and not cleared. The enableSubBtn flag is
 * shared by the click handler, the request callbacks and the completion hook, and keeps one
 * submission in flight at a time.
 */
package com.rennonor.vpn.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.R
import com.rennonor.vpn.utils.Utils
import com.rennonor.vpn.utils.config.AppAPI
import com.rennonor.vpn.utils.network.SingleVolleyRequestQueue
import com.rennonor.vpn.utils.network.XJsonObjectRequest
import com.rennonor.vpn.utils.security.GetSomeUniqueKeys

import java.util.regex.Pattern

import org.json.JSONObject

/**
 * Doubles as the TextWatcher for all three input fields, so one afterTextChanged handles edits to
 * any of them.
 */
class FeedBackActivity : BaseActivity(), TextWatcher {
    private var ivBack: ImageView? = null
    private var btnSubmit: Button? = null
    private var etFeedbackType: EditText? = null
    private var etFeedbackEmail: EditText? = null
    private var etFeedbackContent: EditText? = null
    private var llSelect: LinearLayout? = null
    private var flLoading: FrameLayout? = null
    private var menuText0: TextView? = null
    private var menuText1: TextView? = null
    private var menuText2: TextView? = null
    private var menuText3: TextView? = null
    private var menuText4: TextView? = null
    private var menuText5: TextView? = null
    private var llSelectMenu: LinearLayout? = null
    /**
     * Cleared as soon as a submit starts, and set back on a validation failure, a Volley error or
     * request completion; while false, further clicks are ignored.
     */
    private var enableSubBtn = true
    private var imageView: ImageView? = null
    private var ivImageClose: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initView()
        // initView must run first: initClick attaches listeners through the view fields, which
        // stay null (so the safe calls do nothing) until findViewById fills them.
        initClick()
    }

    private fun initView() {
        ivBack = findViewById(com.rennonor.vpn.network.tec.R.id.hk);
        btnSubmit = findViewById(R.id.iv_submit);
        flLoading = findViewById(R.id.fl_loading);
        llSelect = findViewById(R.id.ll_select);
        menuText0 = findViewById(R.id.tv0);
        menuText1 = findViewById(R.id.tv1);
        menuText2 = findViewById(R.id.tv2);
        menuText3 = findViewById(R.id.tv3);
        menuText4 = findViewById(R.id.tv4);
        menuText5 = findViewById(R.id.tv5);
        imageView = findViewById(R.id.iv_image);
        etFeedbackType = findViewById(R.id.et_feedback_type);
        etFeedbackEmail = findViewById(R.id.et_feedback_email);
        llSelectMenu = findViewById(R.id.ll_select_menu);
        etFeedbackContent = findViewById(R.id.et_feedback_content);
        ivImageClose = findViewById(R.id.iv_image_cancel);

    }

    private fun initClick() {
        etFeedbackType?.addTextChangedListener(this)
        etFeedbackEmail?.addTextChangedListener(this)
        etFeedbackContent?.addTextChangedListener(this)
        ivBack?.setOnClickListener {
            finish()
        }
        llSelect?.setOnClickListener {
            // Hidden in either way, the menu opens; otherwise it is set to GONE, so this toggle
            // never leaves it INVISIBLE.
            if (llSelectMenu?.visibility == View.GONE || llSelectMenu?.visibility == View.INVISIBLE) {
                llSelectMenu?.visibility = View.VISIBLE
            } else {
                llSelectMenu?.visibility = View.GONE
            }

        }
        // Each of the six menu items writes its own fixed string into the type field and closes
        // the menu; the setText also fires afterTextChanged, so the button style updates.
        menuText0?.setOnClickListener {
            etFeedbackType?.setText(getString(R.string.string_feedback_type1))
            llSelectMenu?.visibility = View.GONE
        }
        menuText1?.setOnClickListener {
            etFeedbackType?.setText(getString(R.string.string_feedback_type2))
            llSelectMenu?.visibility = View.GONE
        }
        menuText2?.setOnClickListener {
            etFeedbackType?.setText(getString(R.string.string_feedback_type3))
            llSelectMenu?.visibility = View.GONE

        }
        menuText3?.setOnClickListener {
            etFeedbackType?.setText(getString(R.string.string_feedback_type4))
            llSelectMenu?.visibility = View.GONE

        }
        menuText4?.setOnClickListener {
            etFeedbackType?.setText(getString(R.string.string_feedback_type5))
            llSelectMenu?.visibility = View.GONE

        }
        menuText5?.setOnClickListener {
            etFeedbackType?.setText(getString(R.string.string_feedback_type6))
            llSelectMenu?.visibility = View.GONE

        }
        btnSubmit?.setOnClickListener {
            if (enableSubBtn) {
                enableSubBtn = false
                // The checks run in order: any empty trimmed field shows the generic failure
                // toast, and only then is the email format checked, so an empty email never gets
                // the email-specific toast.
                val email = isEmail(etFeedbackEmail?.text.toString().trim())
                if (TextUtils.isEmpty(etFeedbackContent?.text.toString().trim()) || TextUtils.isEmpty(
                        etFeedbackEmail?.text.toString().trim()
                    ) || TextUtils.isEmpty(etFeedbackType?.text.toString().trim())
                ) {
                    Toast.makeText(
                        RennoNorApplication.applicationContext,
                        getString(R.string.string_feedback_toast_failed),
                        Toast.LENGTH_LONG
                    ).show()
                    enableSubBtn = true
                } else if (!email) {
                    Toast.makeText(
                        RennoNorApplication.applicationContext,
                        getString(R.string.string_feedback_toast_failed_email),
                        Toast.LENGTH_LONG
                    ).show()
                    enableSubBtn = true

                } else {
                    updateInfo(
                        etFeedbackType?.text.toString().trim(),
                        etFeedbackContent?.text.toString().trim(),
                        etFeedbackEmail?.text.toString().trim()
                    )

                }
            }
        }
        imageView?.setOnClickListener {
            getImage()
        }
        // Clears the preview and drops the encoded image, so a later submit sends no imageData
        // key.
        ivImageClose?.setOnClickListener {
            imageView?.setImageURI(Uri.EMPTY)
            bitmapBase64 = null
            ivImageClose?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Request code passed to startActivityForResult in getImage and matched again in
         * onActivityResult.
         */
        private var RESULT_LOAD_IMAGE = 0x101

        fun isEmail(strEmail: String?): Boolean {
            val strPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}"
            val p = Pattern.compile(strPattern)
            val m = p.matcher(strEmail)
            return m.matches()
        }
    }

    private fun updateInfo(type: String, content: String, email: String) {

        // Set again here because the click handler only clears it on its own path; the loading
        // overlay stays up until the completion hook hides it.
        enableSubBtn = false
        flLoading?.visibility = View.VISIBLE
        val params: MutableMap<String, String> = HashMap()
        params["appId"] = "10016"
        params["email"] = email
        params["title"] = type
        params["content"] = content
        // Values sent are the trimmed form texts, a device id from GetSomeUniqueKeys and a name
        // built from a string resource plus a fixed suffix.
        params["deviceId"] = GetSomeUniqueKeys.getUniqueId(this)
        params["versionName"] = getString(R.string.app_name_for_data) + "/1.0.3"
        // The key is only added when an image was encoded, so a submission without a picture
        // carries no imageData field at all.
        if (bitmapBase64 != null) params["imageData"] = bitmapBase64!!
        val paramObject = JSONObject(params.toMap())
        val jsonRequestPost: XJsonObjectRequest = object : XJsonObjectRequest(
            Method.POST,
            AppAPI.API + "app/v2/feedback/add",
            paramObject,
            Response.Listener { response: JSONObject? ->
            },
            Response.ErrorListener { error: VolleyError? ->
                enableSubBtn = true
            }
        ) {

            // Every request uses the header map from GetSomeUniqueKeys.getHead() in place of
            // Volley's default empty headers.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                return GetSomeUniqueKeys.getHead()
            }

        }
        // Volley's DefaultRetryPolicy arguments are the timeout in milliseconds, the retry count
        // and the backoff multiplier: one attempt that gives up after 5 seconds.
        jsonRequestPost.retryPolicy =
            DefaultRetryPolicy(5 * 1000, 0, 1.0f)
        SingleVolleyRequestQueue.getInstance(this)
            .addToRequestQueue(jsonRequestPost)
        // This runs whether the request succeeded or failed, and only a delivered response shows
        // the success toast and closes the screen.
        SingleVolleyRequestQueue.getInstance(this).whenFinished(jsonRequestPost) {
            enableSubBtn = true
            flLoading?.visibility = View.GONE
            if (!jsonRequestPost.hasHadResponseDelivered()) return@whenFinished
            Toast.makeText(
                RennoNorApplication.applicationContext,
                getString(R.string.string_feedback_toast_success),
                Toast.LENGTH_LONG
            )
                .show()
            finish()
        }
    }

    /**
     * Base64 text of the picked image; null means no attachment, whether none was picked, it was
     * removed, or encoding failed.
     */
    private var bitmapBase64: String? = null
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
    /**
     * Only changes the button's look: all three trimmed fields non-empty gives the active drawable
     * and text color, else the gray ones. The button stays clickable in both states.
     */
    override fun afterTextChanged(editable: Editable) {

        val email = etFeedbackEmail?.text.toString().trim()
        val feedbackContent = etFeedbackContent?.text.toString().trim()
        val type = etFeedbackType?.text.toString().trim()

        if (!TextUtils.isEmpty(feedbackContent) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(
                type
            )
        ) {
            btnSubmit?.setBackgroundResource(R.drawable.button_feedback_submit)
            btnSubmit?.setTextColor(resources.getColor(R.color.feedback_submit_text_color))
        } else {
            btnSubmit?.setBackgroundResource(R.drawable.button_feedback_submit_gray)
            btnSubmit?.setTextColor(resources.getColor(R.color.feedback_submit_text_color_gray))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or different result is ignored, so an image picked earlier and its Base64
        // text are kept.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            if (null == data) return
            // If decoding or encoding fails after handlePickImage, the preview still shows the
            // picked image but no image is sent.
            try {
                handlePickImage(data)
                bitmapBase64 = Utils.bitmapToBase64(Utils.getBitmapFromUri(this, data.data))
            } catch (e: Exception) {
                e.printStackTrace()
                bitmapBase64 = null
            }
        }
    }

    /**
     * Only updates the UI: shows the URI in the preview and reveals the remove icon; encoding the
     * image is left to the caller.
     */
    private fun handlePickImage(intent: Intent?) {
        if (intent == null) {
            return
        }
        val imageUri = intent.data

        imageView?.setImageURI(imageUri)
        ivImageClose?.visibility = View.VISIBLE
    }

    fun getImage() {
        Log.d("Upload", "inside gallery upload")
        val selectPictureIntent = Intent(
            Intent.ACTION_PICK
        )
        // Assigning flags replaces any existing flags with CLEAR_TOP; the read-URI grant is then
        // added on top of it rather than replacing it.
        selectPictureIntent.run {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"
            )
        }
        selectPictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The picker's result comes back through onActivityResult under RESULT_LOAD_IMAGE.
        startActivityForResult(
            selectPictureIntent, RESULT_LOAD_IMAGE
        )
    }
}
