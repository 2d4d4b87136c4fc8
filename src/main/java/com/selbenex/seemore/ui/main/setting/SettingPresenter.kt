/*
 * Presenter for the settings view; it holds the view and adds nothing.
 */
package com.selbenex.seemore.ui.main.setting

class SettingPresenter(private val mView: SettingContract.SettingView) : SettingContract.Presenter
