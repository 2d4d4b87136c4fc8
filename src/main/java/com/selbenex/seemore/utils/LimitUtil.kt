/*
 * Keeps a device-wide list of at most three recently used accounts, stored as JSON in a file in
 * the public Podcasts directory, and uses it to refuse logins by a fourth account. preLoading must
 * run first; otherwise the list starts empty and the next record call overwrites the file with
 * that list.
 */
package com.selbenex.seemore.utils

import android.os.Environment
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.selbenex.seemore.bean.LimitEntity
import com.selbenex.seemore.bean.LimitListEntity
import com.google.gson.Gson
import java.io.File

object LimitUtil {
    private var records: ArrayList<LimitEntity> = ArrayList()

    fun preLoading() {
        val file =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS), "412533325")
        if (FileUtils.createOrExistsFile(file)) {
            val data = FileIOUtils.readFile2String(file)
            if (data.isNotEmpty()) {
                records = Gson().fromJson(data, LimitListEntity::class.java).list
            }
        }
    }

    fun record(pair: LimitEntity) {
        // An account that is already recorded is neither added again nor given a new time.
        if (records.firstOrNull { it.account == pair.account } != null) return
        if (records.size >= 3) {
            records.removeAt(0)
            records.add(pair)
        } else {
            records.add(pair)
        }

        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS),
            "412533325"
        )
        FileUtils.createOrExistsFile(file)
        FileIOUtils.writeFileFromString(
            file,
            GsonUtil.gson.toJson(LimitListEntity(records), LimitListEntity::class.java)
        )
    }

    fun canLogin(account: String): Boolean {
        // Refuses only a new account, and only when three are recorded and the oldest is under
        // 86400000 ms (24 h) old; e.g. oldest recorded 10 hours ago means refused, 25 hours ago
        // means allowed.
        if (records.size >= 3 && records.firstOrNull { it.account == account } == null && System.currentTimeMillis() - records[0].time < 86400000) {
            return false
        }
        return true
    }
}
