/*
 * Shows the signed-in user's profile (avatar, basic details, industry, tags) and a three-column
 * photo album whose photos can be added, deleted and reordered by drag. setUserInfo renders
 * everything and is both a view-contract callback and a main-thread EventBus subscriber; it is
 * registered in initView and unregistered in onDestroyView. A picked image goes from pickImage
 * through onActivityResult, UploadUtil.crop and UploadUtil.upload to the presenter's updateAvatar
 * or updateAlbum, and the shared uploadAvatar flag decides which. mAlbums always ends with a
 * placeholder add cell, so new photos are inserted before it and dragged photos cannot move past
 * it.
 */
package com.selbenex.seemore.ui.main.personalinformation

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.PhotoAlbumAdapter
import com.selbenex.seemore.bean.AlbumsEntity
import com.selbenex.seemore.bean.TagEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.constants.Constants
import com.selbenex.seemore.enums.ChooseType
import com.selbenex.seemore.enums.DrawerType
import com.selbenex.seemore.event.OpenDrawerEvent
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseMVPFragment
import com.selbenex.seemore.ui.chooselist.ChooseListActivity
import com.selbenex.seemore.ui.editaccountinformation.EditAccountInformationActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.BlurUtil
import com.selbenex.seemore.utils.DisplayUtil
import com.selbenex.seemore.utils.GlideUtil
import com.selbenex.seemore.utils.TimeUtil
import com.selbenex.seemore.utils.UploadUtil
import com.selbenex.seemore.widget.ConfirmPop
import com.nex3z.flowlayout.FlowLayout
import com.trello.rxlifecycle2.android.FragmentEvent

import java.io.File
import java.util.Collections

import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalInformationFragment : BaseMVPFragment<PersonalInformationPresenter>(),
    PersonalInformationContract.PersonalInformationView {

    override fun getLayoutId(): Int = R.layout.fragment_personal_information
    override fun getPresenter(): PersonalInformationPresenter = PersonalInformationPresenter(this)

    /**
     * Last user passed to setUserInfo. The album and avatar success callbacks edit this object
     * rather than mAlbums.
     */
    private var mUserInfo: UserEntity? = null
    /**
     * Set to true by an avatar tap and to false by the album add cell. It is read again in the
     * asynchronous upload callback to route the uploaded URL.
     */
    var uploadAvatar = false

    /**
     * Ids of the tags currently shown, rebuilt by getTagView and passed to ChooseListActivity as
     * the preselection.
     */
    private val tags = ArrayList<Long>()
    /**
     * Stays empty until a user with an industry name arrives, then holds only that sysVocationId.
     */
    private var industries: Array<Long> = arrayOf()

    override fun initView() {
        EventBus.getDefault().register(this)
        // These colors form the top-left to bottom-right gradient used as the scrim of the
        // collapsed toolbar.
        val colors = intArrayOf(
            Color.parseColor("#f7506a"), Color.parseColor("#fc6463"),
            Color.parseColor("#fe6a61"), Color.parseColor("#ff725e")
        )
        val toolbarLayout = requireView().findViewById<CollapsingToolbarLayout>(R.id.toolbarLayout)
        toolbarLayout.contentScrim =
            GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)
        // The toolbar is 37dp plus the status bar tall, with top padding equal to the status bar,
        // so its content fits in the 37dp below it. For example, at 3x density with a 72px status
        // bar, the height is 111 + 72 = 183px.
        requireView().findViewById<View>(R.id.statusFill).layoutParams.height =
            AppUtil.getStatusBarHeight(context!!)
        requireView().findViewById<Toolbar>(R.id.toolbar).layoutParams.height =
            SizeUtils.dp2px(37f) + AppUtil.getStatusBarHeight(context!!)
        requireView().findViewById<Toolbar>(R.id.toolbar).setPadding(
            0, AppUtil.getStatusBarHeight(context!!), 0, 0
        )
        requireView().findViewById<RecyclerView>(R.id.photoAlbum).layoutManager =
            GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.photoAlbum).adapter = albumAdapter
        // The delete and upload hooks are called by the adapter. The upload hook marks the pick as
        // an album photo, not an avatar.
        albumAdapter.delete = {
            mPresenter.deleteAlbum(it)
        }
        albumAdapter.upload = {
            uploadAvatar = false
            pickImage()
        }
        requireView().findViewById<ImageView>(R.id.userAvatar).setOnClickListener {
            uploadAvatar = true
            pickImage()
        }
        initItemTouchHelper()
        requireView().findViewById<ImageView>(R.id.menuImage).setOnClickListener {
            getStatus()
        }
        requireView().findViewById<ConstraintLayout>(R.id.infoLayout).setOnClickListener {
            EditAccountInformationActivity.start(this)
        }
    }

    /**
     * Created on first access, which happens in initView.
     */
    private val albumAdapter: PhotoAlbumAdapter by lazy { PhotoAlbumAdapter() }
    /**
     * Album rows in display order plus the trailing add cell. Drag and upload code edit this list
     * and then call the adapter's notify methods.
     */
    private val mAlbums: MutableList<AlbumsEntity> = ArrayList()
    /**
     * Also receives UserEntity posts, including the one updateAvatarSuccess sends, so the whole
     * screen is re-rendered from that user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun setUserInfo(userInfo: UserEntity) {
        mUserInfo = userInfo
        mAlbums.clear()
        userInfo.albums.forEach {
            mAlbums.add(it)
        }
        // Placeholder add cell kept at the end. New photos are inserted at size - 1, just before
        // it.
        mAlbums.add(AlbumsEntity(-1, -1, "", -1))
        albumAdapter.setNewData(mAlbums)
        var url = userInfo.photo
        // A user whose review was DEFEATED sees the blurred version of their photo.
        if (userInfo.status == "DEFEATED") {
            url = BlurUtil.upCloudBlur(userInfo.photo)
        }
        GlideUtil.circleCrop(
            activity!!, url,
            requireView().findViewById<ImageView>(R.id.userAvatar)
        )
        requireView().findViewById<ImageView>(R.id.gender)
            .setImageResource(when (userInfo.sex) { //	性别 0: 女 1:男
                0 -> R.drawable.ic_female_info
                1 -> R.drawable.ic_male_info
                else -> 0
            })
        requireView().findViewById<TextView>(R.id.username).text = userInfo.nickName
        val birthday = userInfo.birthday
        // Without a birthday the age text is left unchanged.
        if (birthday != null) {
            requireView().findViewById<TextView>(R.id.age).text =
                TimeUtil.getAge(birthday).toString()
        }
        // The count is drawn in the primary color, followed by a fixed grey suffix.
        requireView().findViewById<TextView>(R.id.likeCount).text = SpanUtils()
            .append(userInfo.likeNumber.toString())
            .setForegroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
            .append("人喜欢了你").setForegroundColor(Color.parseColor("#c4c4c4"))
            .create()
        requireView().findViewById<TextView>(R.id.zodiacText).text = userInfo.zodiac
        requireView().findViewById<TextView>(R.id.constellationText).text = userInfo.astro
        if (!userInfo.sysVocationName.isNullOrEmpty()) {
            industries = arrayOf(userInfo.sysVocationId)
            requireView().findViewById<TextView>(R.id.industryText).text = userInfo.sysVocationName
        }
        // The listener reads industries when clicked, so it passes the latest preselection.
        requireView().findViewById<TextView>(R.id.industryText).setOnClickListener {
            ChooseListActivity.start(
                this,
                ChooseType.Industry, industries
            )
        }
        // Both branches rebuild the tags; only the hint's visibility differs.
        if (userInfo.tags.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tagHint).gone()
            getTagView(userInfo.tags)
        } else {
            requireView().findViewById<TextView>(R.id.tagHint).show()
            // Clears the tag views and ids shown before.
            getTagView(userInfo.tags)
        }
        requireView().findViewById<ConstraintLayout>(R.id.tagsLayout).setOnClickListener {
            ChooseListActivity.start(
                this, ChooseType.Tag, tags.toTypedArray()
            )
        }
    }

    /**
     * Clears the container and the id list first, so repeated calls do not duplicate tags. For
     * example, tags with ids 3 and 8 give two pills and this.tags = [3, 8].
     */
    private fun getTagView(tags: List<TagEntity>) {
        requireView().findViewById<FlowLayout>(R.id.tagsContainer).removeAllViews()
        this.tags.clear()
        if (tags.isEmpty()) return
        for (tag in tags) {
            createTagView().let {
                it.text = tag.name
                requireView().findViewById<FlowLayout>(R.id.tagsContainer).addView(it)
            }
            this.tags.add(tag.id)
        }
    }

    /**
     * Builds a tag pill with the tag background, a fixed text color and 7dp padding on every side.
     */
    private fun createTagView() = TextView(context!!).apply {
        setTextColor(Color.parseColor("#c19417"))
        background = ContextCompat.getDrawable(context!!, R.drawable.tag_bg)
        DisplayUtil.dip2px(context!!, 7f).let {
            setPadding(it, it, it, it)
        }
    }

    /**
     * Opens the gallery for an image. The result comes back to onActivityResult and is passed to
     * UploadUtil.crop.
     */
    private fun pickImage() {
        val intentFromGallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*") // 设置文件类型
        startActivityForResult(intentFromGallery, Constants.pickImageCode)
    }

    /**
     * Drops every album with this id from mUserInfo only; mAlbums and the grid are not changed
     * here.
     */
    override fun deleteAlbumSuccess(deletedId: Long) {
        mUserInfo?.albums?.run {
            removeAll { it.id == deletedId }
        }
    }

    override fun deleteAlbumFailure() {
    }

    /**
     * Posting the updated user reaches this fragment's own setUserInfo as well as any other
     * subscriber.
     */
    override fun updateAvatarSuccess(url: String) {
        mUserInfo?.let {
            it.photo = url
            GlideUtil.circleCrop(
                activity!!, url,
                requireView().findViewById<ImageView>(R.id.userAvatar)
            )
            EventBus.getDefault().post(it)
        }
    }

    override fun updateAvatarFailure() {
    }

    /**
     * mAlbums already holds the optimistic entry, so only mUserInfo's list grows.
     */
    override fun uploadAlbumSuccess(item: AlbumsEntity) {
        mUserInfo?.albums?.run {
            add(item)
        }
    }

    /**
     * Finds the entry with indexOf before removing it, so the removal can be announced at its old
     * position.
     */
    override fun uploadAlbumFailure(albumsEntity: AlbumsEntity) {
        val position = mAlbums.indexOf(albumsEntity)
        mAlbums.remove(albumsEntity)
        albumAdapter.notifyItemRemoved(position)
        ToastUtils.showShort("图片上传失败")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After EditAccountInformationActivity returns OK, the user info is fetched again.
        if (requestCode == Constants.userInfoCode) {
            if (resultCode == Activity.RESULT_OK)
                mPresenter.getUserInfo()
        }
        // Every result, whatever its request code, is passed to UploadUtil.crop. The block runs
        // with the cropped file.
        UploadUtil.crop(context!!, requestCode, resultCode, data, this) {
            it.path?.let { path ->
                val picIndex = mAlbums.size - 1
                // The entry starts with the local path, and its index is the slot just before the
                // add cell. With two photos plus the add cell, picIndex is 2 and the list becomes
                // [p1, p2, new, add].
                val albumsEntity = AlbumsEntity(0, picIndex, path, 0)
                if (uploadAvatar.not()) {
                    mAlbums.add(picIndex, albumsEntity)
                    // Below six rows only the new row is announced. After the insert it sits at
                    // size - 2; in the example above, size 4 gives 2. At six or more rows the
                    // whole grid is redrawn.
                    if (mAlbums.size >= 6) {
                        albumAdapter.notifyDataSetChanged()
                    } else {
                        albumAdapter.notifyItemInserted(mAlbums.size - 2)
                    }
                }
                // Uploads the cropped file under the USER_ID stored in SPUtils. The block receives
                // the uploaded URL.
                UploadUtil.upload(
                    File(path),
                    SPUtils.getInstance().getString("USER_ID")
                ) {
                    // An empty result means no uploaded URL came back, so neither the avatar nor
                    // the album is updated; the album's optimistic entry is taken out again.
                    if (it.isEmpty()) {
                        if (!uploadAvatar) uploadAlbumFailure(albumsEntity)
                        return@upload
                    }
                    // For an avatar, showUpload runs before the presenter call. For an album
                    // photo, the local path in the entry is replaced by the URL before it is sent
                    // with its slot.
                    if (uploadAvatar) {
                        showUpload()
                        mPresenter.updateAvatar(it)
                    } else {
                        albumsEntity.pic = it
                        mPresenter.updateAlbum(
                            it, picIndex, albumsEntity
                        )
                    }
                }
            }
        }
    }

    /**
     * Sets up drag-only reordering. Each cell's itemView.tag must be a Boolean, and cells tagged
     * false cannot be dragged.
     */
    private fun initItemTouchHelper() {
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                return if (viewHolder.itemView.tag as Boolean) {
                    // The grid layout manager allows dragging in all four directions; a list
                    // layout would allow only up and down. Swiping is off because the swipe flags
                    // are 0.
                    val dragFlags = if (recyclerView.layoutManager is GridLayoutManager)
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else ItemTouchHelper.UP or ItemTouchHelper.DOWN
                    makeMovementFlags(dragFlags, 0)
                } else makeMovementFlags(0, 0)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPosition = viewHolder.adapterPosition
                // Dropping onto a non-draggable cell targets the slot before it. For example,
                // dragging from 0 onto the add cell at 3 gives toPosition 2.
                val toPosition =
                    if (target.itemView.tag as Boolean) target.adapterPosition else target.adapterPosition - 1
                // Adjacent swaps carry one item to its new slot while the others shift by one. For
                // example, 0 to 2 swaps (0,1) then (1,2); 4 to 1 swaps (4,3), (3,2), then (2,1).
                // Equal positions swap nothing.
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        Collections.swap(mAlbums, i, i + 1)
                    }
                } else if (fromPosition >= toPosition + 1) {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(mAlbums, i, i - 1)
                    }
                }
                albumAdapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                //此处不实现滑动
            }

            // Runs whenever a drag ends, even without a move. It sends the released item's id and
            // final position to the presenter.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                val position = viewHolder.layoutPosition
                mPresenter.updateAlbumSort(mAlbums[position].id, position)
            }

        })
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.photoAlbum))
        albumAdapter.enableDragItem(itemTouchHelper)
    }

    /**
     * Asks the server for the review status; the request is bound until the fragment's DESTROY
     * event. PASS or NORMAL marks the user approved and opens the left drawer. DEFEATED or WAIT
     * marks the user not approved and shows a dialog saying the avatar or nickname was rejected or
     * is still under review. A null result or any other value does nothing.
     */
    private fun getStatus() {
        UserRepository.status()
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun next(data: Any?) {
                    if (data != null) {
                        when {
                            data == "PASS"
                                    || data == "NORMAL" -> {
                                AppUtil.approvalStatus = true
                                EventBus.getDefault().post(OpenDrawerEvent(DrawerType.LeftMenu))
                            }
                            data == "DEFEATED" -> {
                                AppUtil.approvalStatus = false
                                ConfirmPop(
                                    activity!!, "提示",
                                    "您的头像或昵称未通过人工审核，请使用正常的人像照片和昵称，违法内容或明星公众人物照片将被拒绝",
                                    "确定", "", {
                                    }
                                ).show(0)
                            }
                            data == "WAIT" -> {
                                AppUtil.approvalStatus = false
                                ConfirmPop(
                                    activity!!,
                                    "提示",
                                    "您的头像或昵称正在等待平台人工审核，您可以继续修改或者等候审核结果",
                                    "确定", "", {
                                    }
                                ).show(0)
                            }
                        }
                    }
                }

                override fun error(error: Throwable) {
                    showError(error)
                }
            })
    }

    /**
     * Unregisters because setUserInfo calls requireView, which throws once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
