/* Stand-in written for this app, replacing Baidu map's SpatialRelationUtil: whether a polygon contains a point
   (ray casting on longitude/latitude), and the point of a polyline nearest to a point (per segment in a local
   plane scaled by cos(latitude), the nearest by great-circle distance). */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {
    public static boolean isPolygonContainsPoint(List<LatLng> polygon, LatLng point) {
        if (polygon == null || point == null || polygon.size() < 3) return false;
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i), b = polygon.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) inside = !inside;
        }
        return inside;
    }

    /** The nearest point on the line through the given points in order; null when there are none. */
    public static LatLng getNearestPointFromLine(List<LatLng> line, LatLng point) {
        if (line == null || line.isEmpty() || point == null) return null;
        double k = Math.cos(Math.toRadians(point.latitude));
        LatLng best = line.get(0);
        for (int i = 0; i + 1 < line.size(); i++) {
            LatLng a = line.get(i), b = line.get(i + 1);
            double dx = (b.longitude - a.longitude) * k, dy = b.latitude - a.latitude;
            double len = dx * dx + dy * dy;
            double t = len == 0 ? 0 : ((point.longitude - a.longitude) * k * dx + (point.latitude - a.latitude) * dy) / len;
            t = Math.max(0, Math.min(1, t));
            LatLng c = new LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude));
            if (DistanceUtil.getDistance(c, point) < DistanceUtil.getDistance(best, point)) best = c;
        }
        return best;
    }
}
