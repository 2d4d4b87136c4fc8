/*
 * Sends personal-information requests through UserRepository and reports the results to the view.
 * Each method runs only when the view is an RxFragment; any other view type makes the call do
 * nothing. Each stream is bound to the fragment with bindUntilEvent(DESTROY), so a destroyed
 * fragment gets no more callbacks. Results arrive through the next, error and complete overrides
 * of MySubscriber.
 */
package com.selbenex.seemore.ui.main.personalinformation

import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.bean.AlbumsEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.utils.AppUtil
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.components.support.RxFragment

import org.greenrobot.eventbus.EventBus

class PersonalInformationPresenter(private val mView: PersonalInformationContract.PersonalInformationView) :
    PersonalInformationContract.Presenter {

    /**
     * Sends the album's new position and ignores both the result and any error, so the view gets
     * no feedback.
     */
    override fun updateAlbumSort(id: Long, number: Int) {
        if (mView is RxFragment) {
            UserRepository.updateAlbumPosition(id.toString(), number)
                .compose(mView.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : MySubscriber<Any>() {
                    override fun next(data: Any?) {

                    }

                    override fun error(error: Throwable) {
                    }
                })
        }
    }

    override fun updateAvatar(url: String) {
        if (mView is RxFragment) {
            UserRepository.updatePhotoNick("", url)
                .compose(mView.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : MySubscriber<Any>() {
                    // Of these requests, only this one calls dismissLoading, and only when the
                    // request completes.
                    override fun complete() {
                        mView.dismissLoading()
                    }

                    override fun next(data: Any?) {
                        mView.updateAvatarSuccess(url)
                    }

                    override fun error(error: Throwable) {
                        mView.updateAvatarFailure()
                    }
                })
        }
    }

    override fun updateAlbum(url: String, number: Int, albumsEntity: AlbumsEntity) {
        if (mView is RxFragment) {
            UserRepository.updateAlbum(url, number)
                .compose(mView.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : MySubscriber<Long>() {
                    override fun next(data: Long?) {
                        // A null id skips both callbacks, so the view gets neither success nor
                        // failure.
                        data?.let {
                            // The id from the response replaces the entity's id, so later delete
                            // or sort calls can use it. For example, if the call emits 42, the
                            // entity passed in gets id 42.
                            albumsEntity.id = data
                            mView.uploadAlbumSuccess(albumsEntity)
                        }
                    }

                    override fun error(error: Throwable) {
                        mView.uploadAlbumFailure(albumsEntity)
                    }
                })
        }
    }

    override fun deleteAlbum(id: Long) {
        if (mView is RxFragment) {
            UserRepository.deleteAlbum(id)
                .compose(mView.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : MySubscriber<Any>() {
                    override fun next(data: Any?) {
                        // Reports the id passed to this method; the response data is ignored.
                        mView.deleteAlbumSuccess(id)
                    }

                    override fun error(error: Throwable) {
                        mView.deleteAlbumFailure()
                    }

                    override fun complete() {
                    }
                })
        }
    }

    override fun getUserInfo() {
        if (mView is RxFragment) {
            UserRepository.getUserInfo()
                .compose(mView.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : MySubscriber<UserEntity>() {
                    override fun next(data: UserEntity?) {
                        data?.let {
                            // Stores the id as a string under USER_ID, caches the user in AppUtil
                            // and shows it. It then posts the user on the default EventBus so
                            // other subscribers see the refreshed data.
                            SPUtils.getInstance().put("USER_ID", it.id.toString())
                            AppUtil.setUserInfo(it)
                            mView.setUserInfo(it)
                            EventBus.getDefault().post(data)
                        }
                    }

                    override fun error(error: Throwable) {
                    }
                })
        }
    }
}
