/*
 * Keeps one process-wide list of the app's BasicActivity instances, and treats the most recently
 * added one as the current screen. Activities enter through addActivity and leave through
 * removeActivity. The last entry is used to show snackbars and to start new activities. The
 * class-based finish helpers walk the list and call finish() but leave the entries in place, while
 * killAll both finishes and removes each one. mActivityList can become null after release or
 * AppExit; addActivity and getActivityList then recreate it as a LinkedList.
 */
package com.selbenex.seemore.utils

import android.content.Context
import android.content.Intent
import android.support.design.widget.Snackbar
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.ui.base.BasicActivity

import java.util.ArrayList
import java.util.LinkedList

/**
 * ActivityStack activity管理类
 *
 *
 *
 * 此方法使用单例模式，将Android手机中所有执行的activity存储在mActivityList中，
 * 并然后对其进行管理，避免出现应用退出后，内存中还有activity存在的bug.
 *
 *
 *
 * release() 释放列表，将其所占的内存释放
 * addActivity(Activity) 向manager中添加一个activity
 * removeActivity(Activity) 移除被传入的activity
 * removeActivity(Int) 移除指定位置的activity
 * killActivity(Class<?>) 结束匹配传入类名的activity
 * activityInstanceIsLive(Activity) 判断activity是否存活
 * activityClassIsLive(Class<?>) 判断匹配类名的activity是否存活
 * killActivityExceptActivity(Class<?>) 结束匹配的类名之外的类名的activity
 * AppExit() 退出应用
 * killAll() 结束所有的activity
 *
 */

object ActivityManager {

    // 用于存储activity在一个列表中，最后进入的最先出去
    var mActivityList: MutableList<BasicActivity>? = ArrayList()

    /**
     * Time in milliseconds of the last exit prompt, used by exit() for its two-second double-press
     * window; starting at 0 means the first call always prompts.
     */
    private var exitTime: Long = 0

    // 获取mActivityList中的当前页面
    private val currentActivity: BasicActivity?
        get() = if (mActivityList != null && !mActivityList!!.isEmpty()) {
            // The last element is the current page, e.g. a list [A, B] yields B; an empty or null
            // list yields null.
            mActivityList!![mActivityList!!.size - 1]
        } else null

    /**
     * Gives killAll a non-null list, recreating an empty one if release or AppExit cleared it.
     */
    private fun getActivityList(): MutableList<BasicActivity> {
        if (mActivityList == null) {
            this.mActivityList = LinkedList()
        }
       return mActivityList!!
    }


    /**
     * Anchors the snackbar on the current activity's content view; with no tracked activity
     * nothing is shown.
     */
    fun showSnackbar(message: String, isLong: Boolean) {
        val activity = this.currentActivity
        if (activity != null) {
            val window = activity.window
            val view = window.decorView.findViewById<View>(android.R.id.content)
            Snackbar.make(view, message, if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT).show()
        }
    }


    fun startActivity(context: Context, intent: Intent) {
        if (currentActivity == null) {
            // Without a tracked activity the context may not be an activity, which needs NEW_TASK.
            // The flags the caller had set are kept.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            // When an activity is tracked, the passed context is not used and no flags are added.
            currentActivity!!.startActivity(intent)
        }
    }

    /**
     * 释放instance
     */
    fun release() {
        mActivityList!!.clear()
        // After this, the null-guarded methods return early until addActivity creates a new list.
        mActivityList = null
    }

    /**
     * 向Stack中添加一个activity
     */
    fun addActivity(activity: BasicActivity) {
        if (mActivityList == null) {
            mActivityList = LinkedList()
        }
        // The contains check keeps each instance at most once, so adding it again does not move it
        // to the end or change currentActivity.
        synchronized(ActivityManager::class.java) {
            if (!mActivityList!!.contains(activity)) {
                mActivityList!!.add(activity)
            }
        }
    }


    /**
     * 移除一个activity
     */
    fun removeActivity(activity: BasicActivity) {
        if (mActivityList == null) {
            return
        }
        // Matching is by equality; an instance not in the list is a no-op.
        synchronized(ActivityManager::class.java) {
            if (mActivityList!!.contains(activity)) {
                mActivityList!!.remove(activity)
            }
        }
    }

    /**
     * 移除一个activity
     */
    fun removeActivity(location: Int): BasicActivity? {
        if (mActivityList == null) {
            return null
        }

        synchronized(ActivityManager::class.java) {
            return if (location > 0 && location < mActivityList!!.size) {
                mActivityList!!.removeAt(location)
            } else null
        }
    }

    /**
     * 传入类名，退出该activity
     */
    fun killActivity(activityClass: Class<*>) {
        if (mActivityList == null) {
            return
        }

        for (activity in mActivityList!!) {
            // Only the exact class matches, not subclasses; the finished activity stays in the
            // list here.
            if (activity::class.java == activityClass) {
                activity.finish()
            }
        }
    }

    /**
     * 退出除了某一个类名外的其他activity
     */
    fun killActivityExceptActivity(activityClass: Class<*>) {
        if (mActivityList == null) {
            return
        }
        for (activity in mActivityList!!) {
            // Every tracked activity whose exact class differs is finished, subclasses of
            // activityClass included.
            if (activity::class.java != activityClass) {
                activity.finish()
            }
        }
    }

    /**
     * 判断被传入的activity是否存在
     */
    fun activityInstanceIsLive(activity: BasicActivity): Boolean {
        return if (mActivityList == null) {
            false
        } else mActivityList!!.contains(activity)
    }

    /**
     * 判断被传入的类名的activity是否存在
     */
    fun activityClassIsLive(activityClass: Class<*>): Boolean {
        if (mActivityList == null) {
            return false
        }
        for (activity in mActivityList!!) {
            if (activity::class.java == activityClass) {
                return true
            }
        }
        return false
    }

    /**
     * 退出所有activity
     */
    fun killAll() {
        // Removing through the iterator allows changing the list while walking it; the list ends
        // empty.
        val iter = getActivityList().iterator()
        while (iter.hasNext()) {
            val activity = iter.next()
            activity.finish()
            iter.remove()
        }
    }

    /**
     * Finishes and forgets all activities, then ends the process; any exception is only printed.
     */
    fun AppExit() {
        try {
            killAll()
            if (mActivityList != null) {
                mActivityList = null
            }
            System.exit(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun exit(context: Context) {
        // Double press to exit: a call at 10000 ms shows the toast, a call at 11500 (gap 1500)
        // finishes everything and exits, while a call at 12500 (gap 2500) only shows the toast
        // again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtils.showShort(context.getString(R.string.exit_app))
            exitTime = System.currentTimeMillis()
        } else {
            killAll()
            System.exit(0)
        }
    }
}
