/*
 * Base DialogFragment whose subclasses supply a layout resource and bind their views in initView,
 * which onCreateView calls before returning the inflated view. show adds the fragment through its
 * own transaction instead of DialogFragment.show.
 */
package com.selbenex.seemore.widget

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.lang.reflect.Field

abstract class BaseDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        // Back presses and outside taps will not close the dialog, so subclasses must dismiss it
        // themselves.
        isCancelable = false
    }

    @LayoutRes
    abstract fun getLayout(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayout(), null)
        initView(view)
        return view
    }

    abstract fun initView(view: View)

    open fun show(manager: FragmentManager) {
        // Set DialogFragment's private show flags by reflection so the transaction can be committed allowing state loss
        var field: Field = DialogFragment::class.java.getDeclaredField("mDismissed")
        field.isAccessible = true
        field.set(this, false)
        field.isAccessible = false

        field = DialogFragment::class.java.getDeclaredField("mShownByMe")
        field.isAccessible = true
        field.set(this, true)
        field.isAccessible = false

        // Committing with state loss avoids the exception a plain commit throws once the host has
        // saved its state, at the cost of the add being lost if that state is restored.
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }


}
