/*
 * Shows up to six album photos in a draggable grid, plus a placeholder entry that acts as the
 * add-photo button. A real photo can be dragged from a touch-down or deleted with its delete icon.
 * Deleting removes the row locally and then reports the photo's id through delete. Tapping the
 * placeholder calls upload.
 */
package com.selbenex.seemore.adapter

import android.view.MotionEvent
import android.widget.ImageView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.AlbumsEntity
import com.selbenex.seemore.utils.BlurUtil
import com.selbenex.seemore.utils.GlideUtil
import org.normerix.fropreject.util.goneOrShow

class PhotoAlbumAdapter :
    BaseItemDraggableAdapter<AlbumsEntity, BaseViewHolder>(R.layout.item_photo_album, arrayListOf()) {

    var upload: (() -> Unit)? = null
    var delete: ((id: Long) -> Unit)? = null

    override fun convert(holder: BaseViewHolder?, item: AlbumsEntity?) {
        if (holder == null || item == null) return
        val deleteImage = holder.getView<ImageView>(R.id.deleteImage)
        val imageView = holder.getView<ImageView>(R.id.imageView)

        // An item with all fields unset is the "add photo" placeholder
        val isAddSlot = (item.id == -1L) && (item.number == -1) && item.pic.isEmpty() && (item.status == -1)
        if (isAddSlot) {
            imageView.setImageResource(R.drawable.image_add_photo)
        } else {
            val pic = item.pic.let {
                // A real photo whose status is -1 is shown blurred.
                if (item.status == -1) {
                    BlurUtil.upCloudBlur(it)
                } else {
                    it
                }
            }
            GlideUtil.centerCrop(mContext, pic, imageView)
        }

        // The tag records whether the row is a real photo (true) or the placeholder (false).
        holder.itemView.tag = !isAddSlot
        deleteImage.goneOrShow(isAddSlot)
        deleteImage.setOnClickListener {
            // deletePosition has to be set before remove(), which reads it to pick the row.
            deletePosition = holder.layoutPosition
            remove()
            delete?.invoke(item.id)
        }
        holder.itemView.setOnClickListener { if (isAddSlot) upload?.invoke() }
        holder.itemView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (!isAddSlot) mItemTouchHelper.startDrag(holder)
            }
            // Returning false leaves the touch unconsumed, so the click listener still runs.
            false
        }
    }

    /**
     * Shared between the delete click and remove(); it starts at 0.
     */
    private var deletePosition = 0


    fun remove() {
        mData.removeAt(deletePosition)
        notifyItemRemoved(deletePosition)
    }

    override fun getItemCount(): Int {
        // Caps the visible rows at six, e.g. eight entries in the data still show only six rows.
        return if (super.getItemCount() < 6) super.getItemCount() else 6
    }

}
