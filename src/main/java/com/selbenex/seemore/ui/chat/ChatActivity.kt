/*
 * Runs a one-to-one private chat screen with a friend. It loads message history in pages through
 * MessageUtil and shows it in a list. It sends text, expression, short-phrase, voice and
 * picked-image messages to the friend's PRIVATE conversation. A bottom panel switches among the
 * more, expression, short-message and whisper panes through advanced(). A global layout listener
 * measures the soft keyboard and sizes that panel to the same height. Until
 * friendEntity.whisperSuccess() holds, the editor cannot take focus and taps start the whisper
 * payment flow through the presenter. beforeInitView must read the friend from the intent before
 * any lazy member touches friendEntity, and finish() detaches MessageUtil, the question helper and
 * the presenter.
 */
package com.selbenex.seemore.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.ChatListAdapter
import com.selbenex.seemore.adapter.ChatMoreAdapter
import com.selbenex.seemore.adapter.ExpressionAdapter
import com.selbenex.seemore.adapter.ShortMessageAdapter
import com.selbenex.seemore.bean.FriendEntity
import com.selbenex.seemore.bean.UserEntity
import com.selbenex.seemore.bean.WhisperMessage
import com.selbenex.seemore.constants.Constants
import com.selbenex.seemore.enums.ChatAdvanced
import com.selbenex.seemore.event.PayResultEvent
import com.selbenex.seemore.message.QuestionMessage
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BaseMVPTitleActivity
import com.selbenex.seemore.ui.matchinformation.MatchInformationActivity
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.BlurUtil
import com.selbenex.seemore.utils.Expression
import com.selbenex.seemore.utils.GlideUtil
import com.selbenex.seemore.utils.MediaManager
import com.selbenex.seemore.utils.MessageUtil
import com.selbenex.seemore.utils.OpenWhisperViewController
import com.selbenex.seemore.utils.QuestionHelper
import com.selbenex.seemore.widget.AudioRecorderButton
import com.selbenex.seemore.widget.SendEditText
import com.selbenex.seemore.widget.titleview.BaseTitleViewProvider
import com.selbenex.seemore.widget.titleview.ChatTitleProvider
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.android.ActivityEvent
import com.yalantis.ucrop.util.FileUtils

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage

import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.goneOrShow
import org.normerix.fropreject.util.isShow
import org.normerix.fropreject.util.show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatActivity : BaseMVPTitleActivity<ChatPresenter>(), ChatContract.ChatView, View.OnClickListener {

    companion object {
        /**
         * Finishes any running ChatActivity before starting the new one, so only one chat screen
         * is open at a time. It then clears the unread status of the PRIVATE conversation keyed by
         * friendIdStr.
         */
        fun start(context: Context, friendEntity: FriendEntity) {
            AppUtil.checkShort()
            ActivityUtils.finishActivity(ChatActivity::class.java)
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("entity", friendEntity)
            context.startActivity(intent)
            RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, friendEntity.friendIdStr, ChatStartCallback())
        }
    }


    /**
     * While true, payResult treats a successful PayResultEvent as opening the whisper. payResult
     * resets it to false afterwards.
     */
    var payForWhisper = false

    /**
     * Set and cleared by keyboardHeightListener. advanced() and dispatchTouchEvent read it to
     * decide whether to call hideKeyboard.
     */
    private var showKeyboard = false
    /**
     * Last visible window height seen by keyboardHeightListener. 0 means nothing has been measured
     * yet, so the first layout pass only records a baseline.
     */
    private var rootViewVisibleHeight = 0

    /**
     * advanced() always sets these two together: showAdvanced is true exactly when currentAdvanced
     * is not None.
     */
    private var showAdvanced = false
    private var currentAdvanced = ChatAdvanced.None

    private var titleProvider: ChatTitleProvider? = null
    /**
     * Assigned in beforeInitView and replaced in onNewIntent. chatAdapter, questionHelper and
     * getPresenter all read it, so none of them may be used before beforeInitView runs.
     */
    internal lateinit var friendEntity: FriendEntity

    private fun buildExpressionAdapter() = ExpressionAdapter()

    private fun buildShortMessageAdapter() = ShortMessageAdapter()
    /**
     * Built with the first friend on first use. The instance is kept for the activity's life, so
     * onNewIntent reassigns its friendEntity instead of creating a new adapter.
     */
    private val chatAdapter by lazy { ChatListAdapter(friendEntity) }
    private fun buildChatMoreAdapter() = ChatMoreAdapter()

    private val expressionAdapter by lazy { buildExpressionAdapter() }
    private val shortMessageAdapter by lazy { buildShortMessageAdapter() }
    private val chatMoreAdapter by lazy { buildChatMoreAdapter() }

    /**
     * Bound to the first friend's id and photo. onNewIntent calls reset with the new values rather
     * than building a new helper.
     */
    private val questionHelper by lazy { QuestionHelper(this, friendEntity.id, friendEntity.photo, findViewById(R.id.questionHeader), findViewById(R.id.questionList)) }

    /**
     * Scratch rectangle reused by every hit test in dispatchTouchEvent. keyboardHeightListener
     * uses its own local Rect instead.
     */
    private val rect = Rect()

    /**
     * Reads friendEntity, so it depends on beforeInitView having assigned it.
     */
    override fun getPresenter() = ChatPresenter(this, friendEntity)

    /**
     * Keeps the provider so setWhisper can later update the avatar and nickname. titleProvider
     * stays null until this runs, which is why setWhisper uses ?. calls.
     */
    override fun getProvider(): BaseTitleViewProvider {
        titleProvider = ChatTitleProvider(this, ChatProviderClickListener(this))
        return titleProvider!!
    }

    override fun beforeInitView() {
        super.beforeInitView()
        // Below M the status bar is made translucent here. From M on, initView sets layout and
        // light-status-bar flags instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        friendEntity = intent.getParcelableExtra("entity")
        // Tells MessageUtil which chat is open. finish() undoes this with detachView and
        // cleanChatId.
        MessageUtil.setCurrentChatUserId(friendEntity.friendId)
        MessageUtil.attachView(this)
    }

    /**
     * Reuses this screen when another friend's chat is started. friendEntity and the presenter are
     * updated first, so that setWhisper, the adapter and the history load all see the new friend.
     * The list is emptied before loadHistory(-1) so the old conversation's messages are not mixed
     * with the new one's.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.getParcelableExtra<FriendEntity>("entity")?.let { entity ->
            friendEntity = entity
            mPresenter.friendEntity = friendEntity
            MessageUtil.setCurrentChatUserId(friendEntity.friendId)
            MessageUtil.attachView(this)
            hideAllPopup()
            setWhisper()
            chatAdapter.setNewData(ArrayList())
            chatAdapter.friendEntity = friendEntity
            MessageUtil.loadHistory(-1, friendEntity.friendIdStr)
            advanced(ChatAdvanced.None)
            findViewById<SendEditText>(R.id.chatEditor).setText("")
            // Resets the panel to wrap content. keyboardHeightListener assigns the measured
            // keyboard height again the next time the keyboard opens.
            findViewById<FrameLayout>(R.id.chaAdvancedContainer).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            questionHelper.reset(friendEntity.id, friendEntity.photo)
        }
    }

    override fun initView() {
        super.initView()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置文字颜色是灰色还是白色
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE + View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN + View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // Removed again in onDestroy.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(keyboardHeightListener)
        // Reuses a keyboard height stored in AppUtil from an earlier measurement. This makes the
        // panel match the keyboard before the keyboard has opened on this screen.
        if (AppUtil.keyboardPanHeight != 0 && findViewById<FrameLayout>(R.id.chaAdvancedContainer).layoutParams.height != AppUtil.keyboardPanHeight) {
            findViewById<FrameLayout>(R.id.chaAdvancedContainer).layoutParams.height = AppUtil.keyboardPanHeight
            findViewById<RecyclerView>(R.id.shortMessageList).layoutParams.height = AppUtil.keyboardPanHeight
        }

        // Caps message content at three fifths of the screen width. For example, a 1080 px wide
        // screen gives 648 px.
        AppUtil.chatContentMaxWidth = resources.displayMetrics.widthPixels * 3 / 5
        findViewById<RecyclerView>(R.id.chatList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.chatList).adapter = chatAdapter
        val itemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_transparent_15dp))
        findViewById<RecyclerView>(R.id.chatList).addItemDecoration(itemDecoration)
        // Up-fetch fires when position 0 is reached. It asks for the messages older than the
        // oldest loaded messageId. When the list is empty, nothing is requested.
        chatAdapter.setStartUpFetchPosition(0)
        chatAdapter.setUpFetchListener {
            if (chatAdapter.data.isNotEmpty()) {
                val messageId = chatAdapter.data[0].messageId
                MessageUtil.loadHistory(messageId, friendEntity.friendIdStr)
            }
        }

        chatAdapter.onResend = ResendMessageListener(this)
        chatAdapter.onPhotoClick = { MatchInformationActivity.start(this, friendEntity.friendId) }

        // Sends on the IME send action or on an Enter key-down and returns true to consume the
        // event, then clears the editor. sendText drops empty text.
        findViewById<SendEditText>(R.id.chatEditor).setOnEditorActionListener({ textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEND || (keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER)) {
                sendText(findViewById<SendEditText>(R.id.chatEditor).text.toString())
                findViewById<SendEditText>(R.id.chatEditor).setText("")
                true
            } else {
                false
            }
        })

        setWhisper()
        setExpression()
        setShortMessage()
        setMoreAction()

        // -1 marks the first page. loadHistoryMessage uses it to jump to the bottom and re-enable
        // up-fetch.
        MessageUtil.loadHistory(-1, friendEntity.friendIdStr)

        // Without RECORD_AUDIO permission the touch is consumed and the permission is requested,
        // so the recorder button never starts. Once the permission is granted, returning false
        // lets the button handle the gesture.
        findViewById<AudioRecorderButton>(R.id.voiceButton).setOnTouchListener { _, _ ->
                if (packageManager.checkPermission(Manifest.permission.RECORD_AUDIO, packageName) != PackageManager.PERMISSION_GRANTED) {
                    RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe(RecordPermissionConsumer)
                    true
                } else {
                    false
                }
            }

        findViewById<AudioRecorderButton>(R.id.voiceButton).setAudioFinishRecorderListener { seconds, filePath -> sendVoice(seconds, filePath) }

        findViewById<ImageView>(R.id.chatPlus).setOnClickListener(this)
        findViewById<ImageView>(R.id.expression).setOnClickListener(this)
        findViewById<ImageView>(R.id.sendGift).setOnClickListener(this)
        findViewById<ImageView>(R.id.voiceKeyboardToggle).setOnClickListener(this)

        // Called after setWhisper and the first history request. loadQuestion calls it again later
        // on the UI thread.
        questionHelper.load()
    }

    /**
     * Refreshes the title and the input controls from friendEntity. A consumerStatus of WAIT or
     * DEFEATED shows a BlurUtil.upCloudBlur avatar; any other status shows the plain photo. While
     * whisperSuccess() is false, the editor cannot take focus and routes clicks to onClick, which
     * calls getWhisperType. The plus button then shows the short-message icon, and onClick opens
     * the Short pane instead of More.
     */
    private fun setWhisper() {
        //背景模糊
        GlideUtil.blurImage(this, friendEntity.photo, findViewById<ImageView>(R.id.backImage))
        val image = if(friendEntity.consumerStatus == "WAIT" || friendEntity.consumerStatus == "DEFEATED") {
            BlurUtil.upCloudBlur(friendEntity.photo)
        } else {
            friendEntity.photo
        }
        titleProvider?.setAvatar(image)
        titleProvider?.setNickname(friendEntity.nickName)

        if (friendEntity.whisperSuccess()) {
            findViewById<ImageView>(R.id.voiceKeyboardToggle).isEnabled = true
            findViewById<SendEditText>(R.id.chatEditor).isFocusable = true
            findViewById<SendEditText>(R.id.chatEditor).isFocusableInTouchMode = true
            findViewById<SendEditText>(R.id.chatEditor).setOnClickListener(null)
            findViewById<ImageView>(R.id.chatPlus).setImageResource(R.drawable.selector_chat_plus)
        } else {
            findViewById<ImageView>(R.id.chatPlus).setImageResource(R.drawable.selector_short_message)
            findViewById<ImageView>(R.id.voiceKeyboardToggle).isEnabled = false
            findViewById<SendEditText>(R.id.chatEditor).isFocusable = false
            findViewById<SendEditText>(R.id.chatEditor).setOnClickListener(this)
        }
    }

    //获取私信付费类型
    override fun getWhisperType() {
        mPresenter.whisperPayType(friendEntity.id)
    }

    //开始私信
    override fun startWhisper(payType: String, diamond: Double) {
        // The click callback picks the path. FREE whispers for free. Any other type with diamond
        // at least 2 pays with DIAMONDS. Otherwise payPop opens. For example, a non-free type with
        // diamond 1.5 shows payPop. The Whisper pane is then opened.
        OpenWhisperViewController.changeDisplayByType(this, payType, diamond, findViewById<ConstraintLayout>(R.id.openWhisper)) {
            if (payType == "FREE")
                mPresenter.whisper(this, "FREE", friendEntity)
            else if (payType != "FREE" && diamond >= 2)
                mPresenter.whisper(this, "DIAMONDS", friendEntity)
            else if (payType != "FREE" && diamond < 2)
                payPop.show()
        }
        advanced(ChatAdvanced.Whisper)
    }

    //开始私信并打开私信
    override fun openWhisper(message: Message) {
        // Moves onto the UI thread. onReceiveMessage also posts its own list updates.
        runOnUiThread {
            onReceiveMessage(message)
        }
    }

    /**
     * An empty page turns off up-fetch, because there is nothing older to load. Each page is
     * sorted by SentTimeComparator and inserted at index 0, so older pages sit above newer ones.
     * On the first page (-1) the list jumps to the bottom and up-fetch is switched back on, even
     * when that first page was empty.
     */
    override fun loadHistoryMessage(historyMessageList: List<Message>, lastMessageId: Int) {
        if (historyMessageList.isEmpty()) {
            chatAdapter.setUpFetchEnable(false)
        }
        chatAdapter.addData(0, historyMessageList.sortedWith(SentTimeComparator()))
        if (lastMessageId == -1) {
            forceBottom()
            chatAdapter.setUpFetchEnable(true)
        }
    }

    override fun cleanHistory() {
        chatAdapter.setNewData(ArrayList())
    }

    private fun setExpression() {
        // Eight expressions per row.
        findViewById<RecyclerView>(R.id.expressionList).layoutManager = GridLayoutManager(this, 8, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.expressionList).adapter = expressionAdapter
        expressionAdapter.setNewData(Expression.expression)
        // Each tapped expression is sent at once as its own text message; it is not inserted into
        // the editor.
        expressionAdapter.onExpression = {
            sendText(it)
        }
    }

    /**
     * Can be called from any thread, because the load is posted to the UI thread.
     */
    override fun loadQuestion() = runOnUiThread {
        questionHelper.load()
    }

    private fun setShortMessage() {
        findViewById<RecyclerView>(R.id.shortMessageList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.shortMessageList).adapter = shortMessageAdapter
        shortMessageAdapter.onShortMessage = {
            sendText(it.content)
        }
        // advanced() sets this data again each time the Short pane opens, so changes to
        // AppUtil.shortMessage show up there.
        shortMessageAdapter.setNewData(AppUtil.shortMessage)
    }

    private fun setMoreAction() {
        findViewById<RecyclerView>(R.id.chatMore).layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.chatMore).adapter = chatMoreAdapter
        // Positions follow the order of the pairs passed to setNewData below. 0 picks an image,
        // which onActivityResult sends when the request code is Constants.pickImageCode. 1 opens
        // the Short pane.
        chatMoreAdapter.onMoreAction = {
            when (it) {
                0 -> {
                    AppUtil.pickImage(this)
                }
                1 -> {
                    advanced(ChatAdvanced.Short)
                }
            }
        }
        chatMoreAdapter.setNewData(arrayListOf(Pair("图片", R.drawable.ic_chat_action_photo), Pair("短语", R.drawable.ic_chat_action_short_message)))
    }

    override fun onClick(view: View) {
        when (view.id) {
            // The editor only has this listener while the whisper is locked, as set up in
            // setWhisper.
            R.id.chatEditor -> getWhisperType()
            R.id.sendGift -> {
                // The loading indicator is closed in sendGift. friendInfo and friendInfoFailed
                // both reach sendGift, so the gift screen opens whether or not the refresh
                // succeeds.
                showLoading()
                mPresenter.loadFriendInfo(friendEntity.friendId)
            }
            R.id.chatPlus -> {
                if (friendEntity.whisperSuccess()) {
                    advanced(ChatAdvanced.More)
                } else {
                    advanced(ChatAdvanced.Short)
                }
            }
            R.id.expression -> advanced(ChatAdvanced.Expression)
            // isSelected holds the input mode. Selected means voice mode: the recorder button is
            // shown and the editor is hidden.
            R.id.voiceKeyboardToggle -> {
                if (view.isSelected) {
                    view.isSelected = false
                    view.setBackgroundResource(R.drawable.icon_voice)
                    findViewById<SendEditText>(R.id.chatEditor).show()
                    findViewById<AudioRecorderButton>(R.id.voiceButton).gone()
                } else {
                    view.isSelected = true
                    view.setBackgroundResource(R.drawable.icon_keyboard)
                    findViewById<SendEditText>(R.id.chatEditor).gone()
                    findViewById<AudioRecorderButton>(R.id.voiceButton).show()
                }
            }
        }
    }

    override fun friendInfo(userEntity: UserEntity) {
        // Copies siteId and gatheringId onto friendEntity before it is handed to SendGiftActivity.
        friendEntity.siteId = userEntity.siteId
        friendEntity.gatheringId = userEntity.gatheringId
        sendGift()
    }

    override fun friendInfoFailed() {
        sendGift()
    }

    private fun sendGift() {
        dismissLoading()
        SendGiftActivity.start(this, friendEntity)
    }

    /**
     * Works as a toggle. Asking for the pane that is already open, or for None, closes the panel.
     * For example, a first tap on expression opens Expression; a second tap finds currentAdvanced
     * equal to Expression and closes the panel. Opening a pane shows only its matching child,
     * scrolls the chat to the bottom and hides the keyboard if it is up.
     */
    override fun advanced(advance: ChatAdvanced) {
        if (currentAdvanced != advance && advance != ChatAdvanced.None) {
            findViewById<FrameLayout>(R.id.chaAdvancedContainer).show()
            currentAdvanced = advance
            showAdvanced = true
            forceBottom()

            findViewById<ImageView>(R.id.chatPlus).isSelected = currentAdvanced == ChatAdvanced.More
            findViewById<ImageView>(R.id.expression).isSelected = currentAdvanced == ChatAdvanced.Expression

            findViewById<RecyclerView>(R.id.chatMore).goneOrShow(currentAdvanced != ChatAdvanced.More)
            findViewById<RecyclerView>(R.id.expressionList).goneOrShow(currentAdvanced != ChatAdvanced.Expression)

            // Reloads the short-message list each time this pane opens.
            if (currentAdvanced == ChatAdvanced.Short) {
                shortMessageAdapter.setNewData(AppUtil.shortMessage)
            }
            findViewById<RecyclerView>(R.id.shortMessageList).goneOrShow(currentAdvanced != ChatAdvanced.Short)
            findViewById<ConstraintLayout>(R.id.openWhisper).goneOrShow(currentAdvanced != ChatAdvanced.Whisper)
            if (showKeyboard) {
                hideKeyboard()
            }
        } else {
            findViewById<FrameLayout>(R.id.chaAdvancedContainer).gone()
            showAdvanced = false
            currentAdvanced = ChatAdvanced.None
            findViewById<ImageView>(R.id.chatPlus).isSelected = false
            findViewById<ImageView>(R.id.expression).isSelected = false
        }
    }

    private fun sendText(text: CharSequence) {
        // Empty text is dropped. The text is both the message content and the second argument to
        // MessageUtil.sendMessage; voice passes a fixed label there instead.
        if (text.isEmpty()) return
        val textMessage = TextMessage.obtain(text.toString())
        val message = Message.obtain(friendEntity.friendIdStr, Conversation.ConversationType.PRIVATE, textMessage)
        MessageUtil.sendMessage(message, text.toString())
    }

    private fun sendVoice(seconds: Float, filePath: String) {
        // Duration is truncated: a 2.9 second recording is sent as 2.
        val voiceMessage = VoiceMessage.obtain(Uri.parse(filePath), seconds.toInt())
        val message = Message.obtain(friendEntity.friendIdStr, Conversation.ConversationType.PRIVATE, voiceMessage)
        MessageUtil.sendMessage(message, "[语音]")
    }

    override fun sendImageSuccess() {
    }

    /**
     * Removes every entry with this messageId, then redraws the whole list.
     */
    override fun removeImageFromList(messageId: Int) {
        val list = chatAdapter.data
        list.removeAll(MessageIdMatcher(messageId))
        chatAdapter.notifyDataSetChanged()
    }

    /**
     * Drops the failed entry and appends the successful one at the bottom. insertMessageToBottom
     * only adds the message when its target is the open friend.
     */
    override fun resendMessageSuccess(failedMessage: Message, successMessage: Message, content: MessageContent) {
        chatAdapter.data.removeAll(FailedMessageMatcher(failedMessage))
        insertMessageToBottom(successMessage)
        chatAdapter.notifyDataSetChanged()
    }

    override fun sendMessageError(errorMessage: Message) {
        // Scans from the newest entry backwards and marks only the first match FAILED. If nothing
        // matches, the list is simply redrawn.
        for (index in chatAdapter.data.indices.reversed()) {
            val message = chatAdapter.data[index]
            if (errorMessage.messageId == message.messageId) {
                message.sentStatus = Message.SentStatus.FAILED
                break
            }
        }
        chatAdapter.notifyDataSetChanged()
    }

    override fun whisperSuccess() {
        // Sets whisper to 2, after which setWhisper re-reads whisperSuccess(). If the Whisper pane
        // is open, calling advanced with the same pane closes it.
        friendEntity.whisper = 2
        setWhisper()
        MessageUtil.updateAtList(friendEntity)
        if (currentAdvanced == ChatAdvanced.Whisper) {
            advanced(ChatAdvanced.Whisper)
        }
    }

    /**
     * Wraps all view work in runOnUiThread, so it can be called from any thread. A WhisperMessage
     * unlocks the chat in the same way as whisperSuccess. Every message is marked received, but a
     * QuestionMessage is not added to the list.
     */
    override fun onReceiveMessage(message: Message) {
        if (message.content is WhisperMessage) {
            friendEntity.whisper = 2
            runOnUiThread {
                setWhisper()
                if (currentAdvanced == ChatAdvanced.Whisper) {
                    advanced(ChatAdvanced.Whisper)
                }
            }
        }
        setMessageRead(message)
        if (message.content is QuestionMessage) return
        runOnUiThread {
            chatAdapter.addData(message)
            insertMessageToBottom()
        }
    }

    private fun setMessageRead(message: Message) {
        RongIMClient.getInstance().setMessageReceivedStatus(message.messageId, Message.ReceivedStatus(1), MessageReadCallback())
    }

    override fun receiveUnmatchMessage() {
        runOnUiThread(UnmatchNoticeRunnable(this))
    }

    override fun insertMessageToBottom(message: Message?) {
        // Messages for other conversations are not added, but the list is still scrolled toward
        // the end.
        if (message != null && message.targetId == friendEntity.friendIdStr) {
            chatAdapter.addData(message)
        }
        findViewById<RecyclerView>(R.id.chatList).smoothScrollToPosition(Int.MAX_VALUE)
    }

    /**
     * Jumps to the last item without animation. History calls this once it has arrived, so an
     * empty list has nothing to wait for.
     */
    private fun forceBottom() {
        if (chatAdapter.data.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.chatList).scrollToPosition(chatAdapter.data.size - 1)
        }
    }

    /**
     * Delivered on the main thread, so it can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(result: PayResultEvent) {
        // Only a successful result counts, and only while payForWhisper is set. The flag is then
        // cleared, so a later payment does not unlock the chat again.
        if (payForWhisper && result.result) {
            whisperSuccess()
            payForWhisper = false
        } else if (!payForWhisper && result.result) {
        }
    }

    override fun unmatchSuccess() {
        finish()
    }


    internal fun report(content: String) {
        val user = AppUtil.getUserInfo()
        // With no stored user, the report goes out with id 0 and an empty nickname. The request is
        // bound to DESTROY so its callbacks end with the activity.
        UserRepository.report(user?.id ?: 0, user?.nickName ?: "", friendEntity.friendId, friendEntity.nickName, content)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : MySubscriber<Any>() {
                    override fun next(data: Any?) {
                        ToastUtils.showShort("举报成功")
                    }

                    override fun error(error: Throwable) {
                        showError(error)
                    }
                })
    }


    /**
     * First, while the question list is visible, a touch below the question container hides the
     * list and consumes the event. Second, while the keyboard or the panel is open, a touch on the
     * input control, gift or plus button hides the keyboard. That touch is still passed to super,
     * so the view's own click still runs. A touch on the chat list also closes the panel. The
     * input control checked is the voice toggle once whispering has succeeded, and the editor
     * before that.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN && findViewById<ConstraintLayout>(R.id.questionContainer).getGlobalVisibleRect(rect) && findViewById<RecyclerView>(R.id.questionList).isShow && ev.y.toInt() > rect.bottom) {
            findViewById<RecyclerView>(R.id.questionList).gone()
            return true
        }
        if (ev?.action == MotionEvent.ACTION_DOWN && (showKeyboard || showAdvanced)) {
            val inputView = if (friendEntity.whisperSuccess()) findViewById<ImageView>(R.id.voiceKeyboardToggle) else findViewById<SendEditText>(R.id.chatEditor)
            if (inputView.getGlobalVisibleRect(rect) && rect.contains(ev.x.toInt(), ev.y.toInt())) {
                hideKeyboard()
            } else if (findViewById<ImageView>(R.id.sendGift).getGlobalVisibleRect(rect) && rect.contains(ev.x.toInt(), ev.y.toInt())) {
                hideKeyboard()
            } else if (findViewById<ImageView>(R.id.chatPlus).getGlobalVisibleRect(rect) && rect.contains(ev.x.toInt(), ev.y.toInt())) {
                hideKeyboard()
            } else if (findViewById<RecyclerView>(R.id.chatList).getGlobalVisibleRect(rect) && rect.contains(ev.x.toInt(), ev.y.toInt())) {
                hideKeyboard()
                advanced(ChatAdvanced.None)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data are ignored.
        data ?: return
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.pickImageCode) {
            // inJustDecodeBounds reads only the image size without building a bitmap. The width
            // and height are sent together with a file URI.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            val imagePath = FileUtils.getPath(this, data.data)
            BitmapFactory.decodeFile(imagePath, options)
            val uri = Uri.parse("file://" + imagePath)
            MessageUtil.sendImage(uri, options.outWidth, options.outHeight, friendEntity.friendIdStr)
        }
    }

    override fun onPause() {
        super.onPause()
        // Voice playback pauses while the screen is in the background and resumes in onResume.
        MediaManager.pause()
    }

    override fun onResume() {
        super.onResume()
        MediaManager.resume()
    }

    override fun finish() {
        // Detaching here rather than in onDestroy stops MessageUtil and presenter callbacks as
        // soon as the screen starts finishing.
        MessageUtil.detachView()
        MessageUtil.cleanChatId()
        questionHelper.detachView()
        mPresenter.detachView()
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        MediaManager.release()
        // Undoes the registrations made in initView and beforeInitView.
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(keyboardHeightListener)
        EventBus.getDefault().unregister(this)
    }

    internal fun hideAllPopup() {
        // The isShowing check creates payPop on first access, because it is lazy.
        if (payPop.isShowing)
            payPop.dismiss()
    }

    override fun onBackPressed() {
        // Back closes the payment popup first and only leaves the screen when no popup is showing.
        if (payPop.isShowing) {
            payPop.dismiss()
        } else
            super.onBackPressed()
    }

    /**
     * Compares each visible window height with the stored baseline. A drop of more than 200 px
     * counts as the keyboard opening. For example, 1800 to 1000 gives 800: the height is stored in
     * AppUtil, keyboardPan and the panel are sized to 800, keyboardPan is shown and the panel
     * closes. A rise of more than 200 px counts as the keyboard closing. A change of 200 px or
     * less is ignored and the baseline is kept.
     */
    private val keyboardHeightListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val rect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rect)
            val height = rect.height()

            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = height
                return
            }

            if (rootViewVisibleHeight == height) {
                return
            }

            val keyboardHeight = rootViewVisibleHeight - height
            if (keyboardHeight > 200) {
                if (AppUtil.keyboardPanHeight != keyboardHeight) {
                    AppUtil.keyboardPanHeight = keyboardHeight
                }
                if (findViewById<FrameLayout>(R.id.keyboardPan).layoutParams.height != AppUtil.keyboardPanHeight) {
                    findViewById<FrameLayout>(R.id.keyboardPan).layoutParams.height = AppUtil.keyboardPanHeight
                    findViewById<FrameLayout>(R.id.keyboardPan).requestLayout()
                }
                if (findViewById<FrameLayout>(R.id.chaAdvancedContainer).layoutParams.height != AppUtil.keyboardPanHeight) {
                    findViewById<FrameLayout>(R.id.chaAdvancedContainer).layoutParams.height = AppUtil.keyboardPanHeight
                    findViewById<RecyclerView>(R.id.shortMessageList).layoutParams.height = AppUtil.keyboardPanHeight
                }

                findViewById<FrameLayout>(R.id.keyboardPan).show()

                showKeyboard = true
                advanced(ChatAdvanced.None)
                rootViewVisibleHeight = height
                return
            }

            if (height - rootViewVisibleHeight > 200) {
                showKeyboard = false
                findViewById<FrameLayout>(R.id.keyboardPan).gone()
                rootViewVisibleHeight = height
                return
            }
        }
    }

    /**
     * Built on first use by invoking the PayPopFactory instance.
     */
    private val payPop by lazy { PayPopFactory(this)() }

    override fun getLayout(): Int {
        return R.layout.activity_chat
    }
}
