package com.selbenex.seemore.utils

import android.content.Context
import android.graphics.Bitmap
import android.support.v8.renderscript.Allocation
import android.support.v8.renderscript.Element
import android.support.v8.renderscript.RenderScript
import android.support.v8.renderscript.ScriptIntrinsicBlur

object BlurUtil {
    /**
     * Returns a new ARGB_8888 bitmap of the same size. The input is only read.
     */
    fun blurBitmap(context: Context, bitmap: Bitmap): Bitmap {
        //Let's create an empty bitmap with the same size of the bitmap we want to blur
        val mBitmap = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height, Bitmap.Config.ARGB_8888
        )

        //Instantiate a new Renderscript
        val mRenderScript = RenderScript.create(context)
        //Create an Intrinsic Blur Script using the Renderscript
        val blurInput =
            ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript))
        val inputAllocation =
            Allocation.createFromBitmap(mRenderScript, bitmap) //Create an Allocation with the in-ram data
        val outputAllocation =
            Allocation.createFromBitmap(mRenderScript, mBitmap) //Create an Allocation with the in-ram data

        //Set the blur radius
        blurInput.setRadius(25f)//radius must be 0 < r <= 25
        blurInput.setInput(inputAllocation)//Set the Input

        //Perform the Renderscript
        blurInput.forEach(outputAllocation)
        //Copy the final bitmap created by the out Allocation to the outBitmap
        outputAllocation.copyTo(mBitmap)
        // Must come after copyTo, since it frees the allocations' native context.
        mRenderScript.destroy()

        return mBitmap
    }


    /**
     * A null path yields "null_/gaussblur/0x30" through the string template.
     */
    fun upCloudBlur(path: String?): String = "${path}_/gaussblur/0x30"

    fun blurBackground(path: String?): String = "${path}_/gaussblur/0x10"
}
