/*
 * Loads a region tree from a raw JSON resource into the shared regionList on a background thread,
 * then converts between region names and ids by walking its three levels: top entries, their
 * children and their grandchildren. Lookups depend on initRegion having finished, and until then
 * they return -1 or an empty string. getRegionId matches on name or alias at the lower two levels.
 * The text lookups find an id and join the names or aliases along its path.
 */
package com.selbenex.seemore.utils

import android.app.Application
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.RegionList
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.IOException

object RegionHelper {

    /**
     * Written on an io thread by initRegion and read by every lookup, and it stays null until
     * parsing succeeds.
     */
    var regionList: RegionList? = null

    /**
     * 从原始资源加载地区列表
     */
    fun initRegion(application: Application) {
        // The resource is read one byte at a time into memory, and an IOException emits an empty
        // string instead of an error.
        Observable.create(ObservableOnSubscribe<String> {
            val input = application.resources.openRawResource(R.raw.region)
            val bos = ByteArrayOutputStream()
            try {
                var data = input.read()
                while (data != -1) {
                    bos.write(data)
                    data = input.read()
                }
                it.onNext(bos.toString())
            } catch (e: IOException) {
                it.onNext("")
            } finally {
                // Both streams are closed whether or not the read succeeded.
                input.close()
                bos.close()
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    // A parse exception goes to the empty error handler, which leaves regionList
                    // unchanged.
                    regionList = Gson().fromJson(it, RegionList::class.java)
                }, {

                })
    }

    /**
     * 根据地区名获取地区ID
     */
    fun getRegionId(region: String?): Long {
        if (regionList == null || regionList!!.region == null) {
            return -1
        }
        // An empty top level, a null query and an empty query all give -1.
        if (regionList?.region?.isEmpty() == true
                || region == null || region.isEmpty()) {
            return -1
        }
        // Top-level entries themselves are never compared. Under each one, a child is tested
        // before its grandchildren, and the first match wins, so a name shared by a child and a
        // grandchild returns the child's id.
        regionList?.region?.forEach {
            it.children?.forEach {
                if (it.name == region || it.alias == region) {
                    return it.id.toLong()
                }
                it.children?.forEach {
                    if (it.name == region || it.alias == region) {
                        return it.id.toLong()
                    }
                }
            }
        }
        return -1
    }

    /**
     * 根据地区ID获取地区名称
     */
    fun getRegionText(regionId: Int): String {
        if (regionList == null) {
            return ""
        }
        regionList?.region?.forEach {
            // Only grandchild ids match, and the three aliases are joined with no separator, so
            // aliases "A", "B" and "C" give "ABC".
            it.children.forEach { c ->
                val d = c.children.firstOrNull { f -> f.id == regionId }
                if (d != null) {
                    return it.alias + c.alias + d.alias
                }
            }
        }
        return ""
    }

    /**
     * 根据地区ID获取地区名称
     */
    fun getRegionTextForUpdate(regionId: Int): String {
        if (regionList == null) {
            return ""
        }
        regionList?.region?.forEach {
            it.children.forEach { c ->
                val d = c.children.firstOrNull { f -> f.id == regionId }
                if (d != null) {
                    // This uses the same grandchild-only search, but the result is
                    // comma-separated, as in "A,B,C".
                    return it.alias + "," + c.alias + "," + d.alias
                }
            }
        }
        return ""
    }

    /**
     * 根据地区ID获取地区名称
     */
    fun getRegionTextForSetting(regionId: Int): String {
        if (regionList == null) {
            return ""
        }
        regionList?.region?.forEach {
            // Within each top entry, the top id is checked first, then each child id, then that
            // child's grandchildren. Levels below the match are filled with "不限", so a child id
            // gives "Top/Child/不限".
            if (regionId == it.id) {
                return it.name + "/不限/不限"
            }
            it.children.forEach { c ->
                if (regionId == c.id) {
                    return it.name + "/" + c.name + "/不限"
                }
                val d = c.children.firstOrNull { f -> f.id == regionId }
                if (d != null) {
                    return it.name + "/" + c.name + "/" + d.name
                }
            }
        }
        // No level matched the id.
        return ""
    }
}
