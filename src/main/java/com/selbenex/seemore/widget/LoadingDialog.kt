/*
 * Shows a loading dialog whose text comes from a string resource id given to `show`. `show`
 * removes the fragment and then adds it again, so one instance can be shown many times. `dismiss`
 * marks the id as -1, so no text is set while the dialog is not shown. Exceptions from the
 * fragment transactions are printed and then swallowed.
 */
package com.selbenex.seemore.widget

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selbenex.seemore.R

class LoadingDialog : DialogFragment() {
    private var loadingText: TextView? = null
    /**
     * Holds a string resource id. -1 means no text is set.
     */
    private var loading = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE,
            0
        )
        // Lets the user close the dialog with back or with a touch outside it.
        isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.loading, null)
        loadingText = view.findViewById(R.id.loadingText)
        // Reads the id stored by the latest `show`. The view is created after that call.
        if (loading != -1) {
            loadingText?.text = activity?.getString(loading)
        }
        return view
    }

    fun show(manager: FragmentManager, loading: Int) {
        this.loading = loading
        try {
            val ft = manager.beginTransaction()
            // Runs as its own commit before the add, so a second `show` on the same instance does
            // not add the fragment twice.
            ft.remove(this).commit()

            val ft1 = manager.beginTransaction()
            ft1.add(this, tag)
            // Allows the add even after the activity has saved its state, where a plain `commit`
            // would throw.
            ft1.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun dismiss() {
        try {
            // Cleared before `super.dismiss`, so the reset still happens if dismissing throws.
            loading = -1
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
