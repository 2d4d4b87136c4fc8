/*
 * Presents an update prompt that can't be cancelled, built from a VersionEntity passed through
 * fragment arguments. createDialog stores the entity under the "version" key. onCreateView reads
 * it back to fill in the version name, change text and buttons, and onResume sizes the window to
 * the screen width minus padding. The caller assigns onDownload and onDelayed on this instance
 * before showing it, and each button dismisses the dialog before calling its callback.
 */
package com.selbenex.seemore.widget

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.VersionEntity
import kotlin.TypeCastException
import org.normerix.fropreject.util.goneOrShow
import org.normerix.fropreject.util.isShow

class CheckUpdateDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        // Back presses and outside taps are ignored, so only the buttons close the dialog.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null)
        // Throws when the dialog was not built through createDialog or the key holds nothing.
        val entity = arguments?.getParcelable<VersionEntity>("version")
            ?: throw TypeCastException("null cannot be cast to non-null type com.selbenex.seemore.bean.VersionEntity")
        val newVersion = view.findViewById<TextView>(R.id.newVersion)
        val updateContent = view.findViewById<TextView>(R.id.updateContent)
        val updateButton = view.findViewById<TextView>(R.id.updateButton)
        val delayButton = view.findViewById<TextView>(R.id.delayButton)
        newVersion.text = "V${entity.versionName}"
        updateContent.text = entity.content
        // The delay button's visibility follows the entity's compulsory flag, and its listener is
        // attached only if the button ends up shown.
        delayButton.goneOrShow(entity.isCompulsory)
        if (delayButton.isShow) {
            delayButton.setOnClickListener { dismiss();onDelayed?.invoke() }
        }
        // Hands the entity's link to onDownload; when that callback is null, the tap only
        // dismisses.
        updateButton.setOnClickListener { dismiss();onDownload?.invoke(entity.link) }
        return view
    }

    override fun onResume() {
        super.onResume()
        val window = dialog.window
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val padding = SizeUtils.dp2px(30f)
        window.decorView.setPadding(padding, 0, padding, 0)
        val layoutParams = window.attributes
        // Example: on a 1080px-wide screen with 90px of padding, the width becomes 990; without a
        // context the width falls back to WRAP_CONTENT.
        layoutParams.width = context?.resources?.displayMetrics?.widthPixels?.minus(padding)
            ?: ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
    }

    var onDownload: ((String)->Unit)? = null

    var onDelayed: (()->Unit)? = null

    companion object {

        fun createDialog(version: VersionEntity): CheckUpdateDialog {
            val dialog = CheckUpdateDialog()
            dialog.arguments = Bundle().apply { putParcelable("version", version) }
            return dialog
        }
    }
}
