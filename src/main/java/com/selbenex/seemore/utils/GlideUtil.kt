/*
 * Loads images into ImageViews through Glide, and each helper builds a request from the given
 * context and model, differing only in the options it applies. The first four show the
 * ic_placeholder drawable while loading and use centerCrop, circleCrop or a bordered circle crop.
 * blurImage instead loads a centerCropped Bitmap and intercepts the result, showing a blurred copy
 * made by BlurUtil.
 */
package com.selbenex.seemore.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.selbenex.seemore.R

object GlideUtil {

    fun loadImage(context: Context, model: Any?, imageView: ImageView) {
        Glide.with(context).load(model).apply(RequestOptions().placeholder(R.drawable.ic_placeholder)).into(imageView)
    }

    fun centerCrop(context: Context, model: Any?, imageView: ImageView) {
        Glide.with(context).load(model)
            .apply(RequestOptions().placeholder(R.drawable.ic_placeholder).centerCrop()).into(imageView)
    }

    fun circleCrop(context: Context, model: Any?, imageView: ImageView) {
        Glide.with(context).load(model)
            .apply(RequestOptions().placeholder(R.drawable.ic_placeholder).circleCrop()).into(imageView)
    }

    fun circleCropWithBorder(
        context: Context,
        model: Any?,
        imageView: ImageView,
        border: Int = 0,
        borderColor: Int = Color.WHITE
    ) {
        val requestOptions = RequestOptions().placeholder(R.drawable.ic_placeholder).circleCrop()
        // With the default border of 0 only the plain circle crop applies; a nonzero width also
        // passes GlideCircleTransformWithBorder, with that width and color, to the options.
        if (border != 0)
            requestOptions.transform(GlideCircleTransformWithBorder(border, borderColor))
        Glide.with(context).load(model).apply(requestOptions).into(imageView)
    }


    fun blurImage(context: Context, model: Any?, imageView: ImageView) {
        // Requests a Bitmap rather than a Drawable so the listener receives something
        // BlurUtil.blurBitmap can take.
        Glide.with(context).asBitmap()
            .load(model)
            .apply(RequestOptions.centerCropTransform())
            .listener(
                object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide handle the failure on the target as usual.
                        return false;
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        if(resource!=null) {
                            imageView.setImageBitmap(BlurUtil.blurBitmap(context, resource))
                            // Returning true tells Glide the resource was handled, so it does not
                            // replace the blurred bitmap with the unblurred one.
                            return true
                        }
                        return false;
                    }
                }
            ).into(imageView)
    }
}
