/*
 * Presenter for the region picker; it keeps the view and adds no behaviour.
 */
package com.selbenex.seemore.ui.region

class RegionPresenter(private val mView: RegionContract.RegionView):RegionContract.Presenter
