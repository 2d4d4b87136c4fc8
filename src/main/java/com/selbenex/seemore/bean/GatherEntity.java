/*
 * Data holder for a gathering area, described by names, counts, switches, a site list and region
 * responses, plus a boundary given as a list of CoordinatesEntity points. getPolygon turns those
 * points into Baidu map LatLng values once and caches the list, and setCoordinates drops that
 * cache. isInPolygon and getDistance both work on the cached polygon through Baidu's
 * SpatialRelationUtil and DistanceUtil. quitCoordinates is held separately and takes no part in
 * these calculations.
 */
package com.selbenex.seemore.bean;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;

import java.util.ArrayList;
import java.util.List;

public class GatherEntity {
    private String name;
    private String pic;
    private String introduce;
    private String cityName;
    private int regionId;
    private long createDate;
    private int siteNum;
    private int currentHeadcount;
    private int matching;
    private int dummy;
    private boolean status;
    private boolean whisperSwitch;
    private boolean adoreSwitch;
    private List<SiteEntity> sites;
    private long id;
    private String affiche;

    private ProvinceCityDistrictEntity provinceResponse;
    private ProvinceCityDistrictEntity cityResponse;
    private ProvinceCityDistrictEntity countyResponse;
    /**
     * Boundary points in order. setCoordinates is the only path that clears the cached polygon, so
     * changes made to this list in place are not seen by getPolygon once the cache exists.
     */
    private List<CoordinatesEntity> coordinates;
    private List<CoordinatesEntity> quitCoordinates;

    /**
     * 已计算好的可以直接使用的多边形的集合
     */
    private ArrayList<LatLng> polygon = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getSiteNum() {
        return siteNum;
    }

    public void setSiteNum(int siteNum) {
        this.siteNum = siteNum;
    }

    public int getCurrentHeadcount() {
        return currentHeadcount;
    }

    public void setCurrentHeadcount(int currentHeadcount) {
        this.currentHeadcount = currentHeadcount;
    }

    public int getMatching() {
        return matching;
    }

    public void setMatching(int matching) {
        this.matching = matching;
    }

    public int getDummy() {
        return dummy;
    }

    public void setDummy(int dummy) {
        this.dummy = dummy;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public List<SiteEntity> getSites() {
        return sites;
    }

    public void setSites(List<SiteEntity> sites) {
        this.sites = sites;
    }

    public boolean isAdoreSwitch() {
        return adoreSwitch;
    }

    public void setAdoreSwitch(boolean adoreSwitch) {
        this.adoreSwitch = adoreSwitch;
    }

    public boolean isWhisperSwitch() {
        return whisperSwitch;
    }

    public void setWhisperSwitch(boolean whisperSwitch) {
        this.whisperSwitch = whisperSwitch;
    }

    public ProvinceCityDistrictEntity getProvinceResponse() {
        return provinceResponse;
    }

    public void setProvinceResponse(ProvinceCityDistrictEntity provinceResponse) {
        this.provinceResponse = provinceResponse;
    }

    public ProvinceCityDistrictEntity getCityResponse() {
        return cityResponse;
    }

    public void setCityResponse(ProvinceCityDistrictEntity cityResponse) {
        this.cityResponse = cityResponse;
    }

    public ProvinceCityDistrictEntity getCountyResponse() {
        return countyResponse;
    }

    public void setCountyResponse(ProvinceCityDistrictEntity countyResponse) {
        this.countyResponse = countyResponse;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<CoordinatesEntity> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<CoordinatesEntity> coordinates) {
        this.coordinates = coordinates;
        // Clearing the cache makes the next getPolygon call rebuild from the new points instead of
        // returning the old shape.
        polygon = null;
    }

    public List<CoordinatesEntity> getQuitCoordinates() {
        return quitCoordinates;
    }

    public void setQuitCoordinates(List<CoordinatesEntity> quitCoordinates) {
        this.quitCoordinates = quitCoordinates;
    }

    public String getAffiche() {
        return affiche;
    }

    public void setAffiche(String affiche) {
        this.affiche = affiche;
    }

    /**
     * 获取根据多边形点生成的规整点集合
     */
    public ArrayList<LatLng> getPolygon() {
        // With no points, a new empty list is returned and nothing is cached.
        if (coordinates == null || coordinates.isEmpty()) return new ArrayList<>();
        // The list is built once per coordinates list, with one LatLng per CoordinatesEntity in
        // the same order. Later calls return the same list object, so a caller that modifies it
        // changes the cache.
        if (polygon == null) {
            // 创建多边形对象
            polygon = new ArrayList<>();
            for (CoordinatesEntity coordinate : coordinates) {
                polygon.add(coordinate.getLatLng());
            }
        }
        return polygon;
    }

    /**
     * 判断经纬度是否在多边形范围内
     */
    public boolean isInPolygon(LatLng latLng) {
        // Passes the cached vertex list and the point to SpatialRelationUtil, so the answer is
        // only as current as the cache described in getPolygon.
        return SpatialRelationUtil.isPolygonContainsPoint(getPolygon(), latLng);
    }

    /**
     * 计算到多边形边界最近点的距离
     */
    public double getDistance(LatLng userLatLng) {
        // First finds the point on the vertex chain nearest to the user, then measures the
        // straight-line distance from that point to the user. The result is therefore the distance
        // to the boundary, not to the middle of the area, and a point inside the area also gets
        // its distance to the edge.
        LatLng nearestP = SpatialRelationUtil.getNearestPointFromLine(getPolygon(), userLatLng);
        return DistanceUtil.getDistance(nearestP, userLatLng);
    }
}
