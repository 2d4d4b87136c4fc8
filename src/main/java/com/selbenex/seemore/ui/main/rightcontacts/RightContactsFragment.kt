/*
 * Lists matched friends. It shows the copy stored in Room at once, then loadFriends replaces it
 * with the server list merged with the locally kept last message, time and unread flag, and
 * rewrites Room. Later changes arrive over EventBus: a posted FriendEntity updates one row,
 * UpdateFriendsEvent reloads everything, ToChatEvent opens a chat and the gather events redraw
 * rows. Every change goes through showFriends, which re-sorts and posts the overall unread state.
 */
package com.selbenex.seemore.ui.main.rightcontacts

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.ContactsAdapter
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.bean.SystemMessage
import com.selbenex.seemore.db.SeeMoreDatabase
import com.selbenex.seemore.event.ExitGatherEvent
import com.selbenex.seemore.event.JoinGatherEvent
import com.selbenex.seemore.event.ToChatEvent
import com.selbenex.seemore.event.UnreadEvent
import com.selbenex.seemore.event.UpdateFriendsEvent
import com.selbenex.seemore.model.repository.FriendRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseMVPFragment
import com.selbenex.seemore.ui.chat.ChatActivity
import com.selbenex.seemore.ui.message.MessageActivity
import com.selbenex.seemore.utils.MessageUtil
import com.selbenex.seemore.widget.ConfirmPop
import com.selbenex.seemore.widget.ContactMenuPop
import com.selbenex.seemore.widget.UnmatchPop
import com.selbenex.seemore.widget.titleview.UniversalTitleProvider
import com.trello.rxlifecycle2.android.FragmentEvent

import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

import kotlinx.android.synthetic.main.fragment_right_contacts.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 联系人：配对好友列表（服务器列表 + 本地保存的最后一条消息和未读），点击聊天，长按清空记录或解除匹配。
 * 主界面右侧抽屉和 MessageActivity 都用它。
 */
class RightContactsFragment : BaseMVPFragment<RightContactsPresenter>(), RightContactsContract.RightContactsView {

    /**
     * Lazy, because context is only available once the fragment is attached.
     */
    private val friendDao by lazy { SeeMoreDatabase.getFriendDao(context!!) }
    /**
     * Read on every access; a missing or non-numeric stored value gives 0.
     */
    private val userId: Long
        get() = SPUtils.getInstance().getString("USER_ID").toLongOrNull() ?: 0L
    private val contactsAdapter by lazy {
        // A tap opens the chat through chat, and a long press opens the row menu through showMenu.
        ContactsAdapter(::chat).apply { onLongPress = ::showMenu }
    }

    override fun getPresenter(): RightContactsPresenter = RightContactsPresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_right_contacts

    override fun initView() {
        EventBus.getDefault().register(this)
        // 在消息页中左侧是返回；在抽屉中没有
        val back: (() -> Unit)? = if (activity is MessageActivity) ({ activity?.finish() }) else null
        titleBar.setContentProvider(UniversalTitleProvider(context!!, "我的消息", back))
        contactsRecycler.layoutManager = LinearLayoutManager(context)
        contactsRecycler.adapter = contactsAdapter
        contactsAdapter.setEmptyView(layoutInflater.inflate(R.layout.layout_no_data, null).apply {
            findViewById<TextView>(R.id.noData).run {
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_message, 0, 0)
                text = "还没有配对的好友喔~"
            }
        })
        // The cached list fills the screen while the network request runs.
        showFriends(friendDao.findAll(userId))
        loadFriends()
    }

    /**
     * 服务器的好友列表合并本地的最后消息、时间和未读后存入 Room（MessageUtil 从那里找好友）
     */
    private fun loadFriends(then: (() -> Unit)? = null) {
        // The callback `then` runs only after a successful load has been stored and shown; on
        // error it never runs.
        FriendRepository.friendsList()
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<ArrayList<FriendEntity>>() {
                override fun next(data: ArrayList<FriendEntity>?) {
                    data ?: return
                    // The old rows are read before they are deleted so their message, time and
                    // unread values can be copied over.
                    val local = friendDao.findAll(userId)
                    data.forEach { friend ->
                        friend.updateKey(userId)
                        // Friends matched by friendId keep their local values; friends new on the
                        // server keep what the server sent.
                        local.firstOrNull { it.friendId == friend.friendId }?.let {
                            friend.lastMessage = it.lastMessage
                            friend.lastTime = it.lastTime
                            friend.isUnread = it.isUnread
                        }
                    }
                    // 已解除匹配的好友不再保留
                    friendDao.deleteFriends(local)
                    friendDao.insertAll(data)
                    showFriends(data)
                    then?.invoke()
                }

                override fun error(error: Throwable) {
                    showError(error)
                }
            })
    }

    private fun showFriends(friends: List<FriendEntity>) {
        // Sorts newest first by the later of the last message time and the match time. A friend
        // with a message at 200 comes before one matched at 150 with no messages.
        contactsAdapter.setNewData(friends.sortedByDescending { maxOf(it.lastTime, it.createDate) })
        postUnread()
    }

    // ContactsAdapter 只发未读，全部已读由这里发
    private fun postUnread() {
        // true while any shown row is unread, false once none are.
        EventBus.getDefault().post(UnreadEvent(contactsAdapter.data.any { it.isUnread }))
    }

    private fun chat(friend: FriendEntity) {
        // Clears unread, stores it and redraws before the chat opens, so the dot is already off on
        // return.
        friend.isUnread = false
        friendDao.updateFriend(friend)
        contactsAdapter.notifyDataSetChanged()
        postUnread()
        ChatActivity.start(context!!, friend)
    }

    private fun showMenu(anchor: View, friend: FriendEntity) {
        ContactMenuPop(anchor) {
            // Menu item 0 clears the chat history; any other item starts an unmatch.
            if (it == 0) {
                ConfirmPop(activity!!, "提示", "是否确定清除聊天消息", "确定", "取消", { cleanHistory(friend) }).show()
            } else {
                UnmatchPop(activity!!, friend.whisperSuccess()) { id, reason -> unmatch(friend, id, reason) }.show()
            }
        }.show()
    }

    private fun cleanHistory(friend: FriendEntity) {
        // Removes the messages from the IM store; the row's preview and unread flag are cleared
        // just below.
        MessageUtil.cleanHistory(friend.friendIdStr)
        friend.lastMessage = null
        friend.isUnread = false
        // both lists (drawer and messages screen) store and show it, and post the unread dot
        MessageUtil.updateAtList(friend)
    }

    /**
     * 与聊天页的解除匹配相同：成功后给对方发 DELETE_FRIEND，并刷新好友列表
     */
    private fun unmatch(friend: FriendEntity, id: Int, reason: String) {
        val type = when (id) {
            // No reason chosen shows a toast and returns before any request is made.
            View.NO_ID -> {
                ToastUtils.showShort("请选择解除匹配的理由")
                return
            }
            R.id.falseInformation -> "OTHER_WHISPER_FALSE_INFORMATION"
            R.id.harassment -> "OTHER_WHISPER_HARASS"
            // The "ignores me" type depends on whether the whisper succeeded; any other id sends
            // an empty type.
            R.id.ignoreMe -> if (friend.whisperSuccess()) "OTHER_WHISPER_NO_TALK" else "OTHER_ICEBREAKING_NO_TALK"
            else -> ""
        }
        FriendRepository.unmatch(friend.id, reason, type)
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun next(data: Any?) {
                    // The friend's side handles this DELETE_FRIEND message in
                    // MessageUtil.onReceived.
                    MessageUtil.sendMessage(
                        Message.obtain(friend.friendIdStr, Conversation.ConversationType.PRIVATE, SystemMessage.obtain("DELETE_FRIEND"))
                    )
                    // Every registered instance reloads its list through updateFriends.
                    EventBus.getDefault().post(UpdateFriendsEvent())
                }

                override fun error(error: Throwable) {
                    showError(error)
                }
            })
    }

    /**
     * 推送、通知和配对弹窗要打开聊天；只由主界面抽屉里的这一个处理，免得打开两次。
     * 不在列表中的（刚配对）先刷新列表再找。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toChat(event: ToChatEvent) {
        if (activity is MessageActivity) return
        // A lambda, so the same search can run again after the list is reloaded.
        val find = {
            contactsAdapter.data.firstOrNull {
                // Matches the entity's friendId, falling back to event.userId, or else
                // event.friendId.
                it.friendId == (event.friendEntity?.friendId ?: event.userId) || it.friendId == event.friendId
            }
        }
        // A friend missing from the list but carried by the event is opened directly.
        val friend = find() ?: event.friendEntity
        // Otherwise the list is reloaded and searched again; if the friend is still missing,
        // nothing opens.
        if (friend != null) chat(friend) else loadFriends { find()?.let(::chat) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFriends(event: UpdateFriendsEvent) {
        loadFriends()
    }

    /**
     * 新消息（MessageUtil）、新配对（PushIntentService）或聊天页改动过的好友
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFriend(friend: FriendEntity) {
        // The key is set for the current user before the row is stored, as loadFriends does.
        friend.updateKey(userId)
        friendDao.insert(friend)
        // Any row with the same friendId is replaced, and showFriends re-sorts it into place and
        // re-posts the unread state.
        showFriends(contactsAdapter.data.filter { it.friendId != friend.friendId } + friend)
    }

    // 聚点变化时刷新行上的同聚点标识
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun joinGather(event: JoinGatherEvent) {
        contactsAdapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun exitGather(event: ExitGatherEvent) {
        // Same redraw as joinGather.
        contactsAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the register in initView.
        EventBus.getDefault().unregister(this)
    }
}
