/*
 * Fills one list row per gather entity with its picture, name, introduction and a count, then a
 * distance line measured from the last known device location to the entity's polygon. A point
 * inside the polygon gets a fixed text; otherwise the distance to the nearest edge point is shown.
 */
package com.selbenex.seemore.adapter

import android.widget.TextView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.baidu.mapapi.utils.SpatialRelationUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.GatherEntity
import com.selbenex.seemore.utils.BaiduLocationManager
import com.facebook.drawee.view.SimpleDraweeView
import java.text.DecimalFormat

class GatherAdapter : BaseQuickAdapter<GatherEntity, BaseViewHolder>(R.layout.item_gather) {

    /**
     * Keeps up to two decimals and drops trailing zeros, so 1.2345 becomes "1.23" and 1.50 becomes
     * "1.5".
     */
    private val format = DecimalFormat("0.##")

    override fun convert(holder: BaseViewHolder?, item: GatherEntity?) {
        // A null holder or item leaves the row as it was.
        if (holder == null || item == null) return
        val image = holder.getView<SimpleDraweeView>(R.id.image)
        val name = holder.getView<TextView>(R.id.gatherName)
        val number = holder.getView<TextView>(R.id.matchNumber)
        val introduce = holder.getView<TextView>(R.id.gatherDescription)
        val distance = holder.getView<TextView>(R.id.gatherDistance)

        image.setImageURI(item.pic)
        // The shown count is the sum of matching and dummy.
        number.text = (item.matching + item.dummy).toString()
        name.text = item.name
        introduce.text = item.introduce

        var polygon = item.polygon
        // With no last location, the point falls back to latitude and longitude 0.0.
        val point = LatLng(BaiduLocationManager.lastLocation?.latitude ?: 0.0,
                BaiduLocationManager.lastLocation?.longitude ?: 0.0)
        distance.text = if (SpatialRelationUtil.isPolygonContainsPoint(polygon, point)) "已进入聚点范围"
        else {
            //计算点距线的最短距离，大于1km为km单位，反之为m
            SpatialRelationUtil.getNearestPointFromLine(polygon, point).run {
                DistanceUtil.getDistance(this, point)
            }.let {
                // Distances of 1000 m and above switch to km: 1500 shows "1.5km" and 999.4 shows
                // "999.4m".
                if (it >= 1000) "距离聚点${format.format(it / 1000)}km"
                else "距离聚点${format.format(it)}m"
            }

        }
    }
}
