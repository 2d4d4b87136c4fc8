/*
 * Declares the view and presenter pair for the personal-information screen. Presenter methods
 * start user, avatar and album requests, and each result comes back through the matching view
 * callback.
 */
package com.selbenex.seemore.ui.main.personalinformation

import com.selbenex.seemore.bean.AlbumsEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.ui.base.BasePresenter
import com.selbenex.seemore.ui.base.BaseView

interface PersonalInformationContract {

    interface PersonalInformationView : BaseView {
        fun setUserInfo(userInfo: UserEntity)
        fun updateAvatarSuccess(url: String)
        fun updateAvatarFailure()
        fun uploadAlbumSuccess(item: AlbumsEntity)
        fun deleteAlbumSuccess(deletedId: Long)
        /**
         * Gets back the same entity passed to updateAlbum, so the view can tell which upload
         * failed.
         */
        fun uploadAlbumFailure(albumsEntity: AlbumsEntity)
        fun deleteAlbumFailure()
    }

    interface Presenter : BasePresenter {
        fun getUserInfo()
        fun updateAlbum(url: String, number: Int, albumsEntity: AlbumsEntity)
        fun deleteAlbum(id: Long)
        fun updateAvatar(url: String)
        fun updateAlbumSort(id: Long, number: Int)
    }
}
