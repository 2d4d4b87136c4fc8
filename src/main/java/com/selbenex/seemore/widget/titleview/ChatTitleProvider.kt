/*
 * Supplies a chat header on a white bar, with a back image, a more image, an avatar and nickname,
 * and a smaller optional avatar and nickname. View references are captured only when
 * getTitleViewContent runs, so the setters must come after TitleView.setContentProvider; before
 * that they do nothing. Both clickable images report to the one listener given to the constructor,
 * which receives the clicked view to tell them apart.
 */
package com.selbenex.seemore.widget.titleview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selbenex.seemore.R

import org.normerix.fropreject.util.hide
import org.normerix.fropreject.util.show

class ChatTitleProvider(private val context: Context, private val clickListener: (View) -> Unit): BaseTitleViewProvider() {

    private var nickname: TextView? = null
    private var smallNickname: TextView? = null
    private var avatar: ImageView? = null
    private var smallAvatar: ImageView? = null


    override fun modifyTitleBar(titleBar: TitleView) {
        titleBar.background = ColorDrawable(Color.WHITE)
    }

    override fun getTitleViewContent(parent: ViewGroup?): View {
        // Inflated without a parent, so the root's XML layout params are dropped; TitleView adds
        // the view with its own full-width params.
        val view = LayoutInflater.from(context).inflate(R.layout.chat_title, null)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        val titleLeftImage: ImageView = view.findViewById(R.id.titleLeftImage)
        val titleMore: ImageView = view.findViewById(R.id.titleMore)
        avatar = view.findViewById(R.id.titleAvatar)
        nickname = view.findViewById(R.id.titleNickname)
        smallNickname = view.findViewById(R.id.smallNickname)
        smallAvatar = view.findViewById(R.id.smallAvatar)

        titleLeftImage.setOnClickListener(clickListener)
        titleMore.setOnClickListener(clickListener)
    }

    fun setAvatar(imageUrl: String?) {
        avatar?.let {
            // Circle crop makes the avatar round; Glide ties the request to the target view, so a
            // later call replaces the earlier load.
            Glide.with(context).load(imageUrl).apply(RequestOptions().circleCrop()).into(it)
        }
    }

    fun setSmallAvatar(imageUrl: String?) {
        // A null or empty url hides the small avatar, but the Glide load below still runs on it.
        if (imageUrl.isNullOrEmpty()) smallAvatar?.hide()
        else smallAvatar?.show()
        smallAvatar?.let {
            Glide.with(context).load(imageUrl).apply(RequestOptions().circleCrop()).into(it)
        }
    }

    fun setNickname(nick: String?) {
        nickname?.text = nick
    }

    fun setSmallNickname(nick: String?) {
        // The nickname is wrapped in full-width brackets, so "Amy" shows as （Amy）; a null or empty
        // nick only hides the view, and the text is still set.
        if (nick.isNullOrEmpty()) smallNickname?.hide()
        else smallNickname?.show()
        smallNickname?.text = "（$nick）"
    }
}
