/*
 * Holds one place for the picker: title, address, coordinates, a distance used for ordering, and
 * two file paths that the fragment fills in through setFilePath before returning the place. It is
 * Serializable so it can travel as an Intent extra.
 */
package com.belrazo.binder.ui.location;

import java.io.Serializable;

public class MXPlace implements Serializable, Comparable<MXPlace> {

    private String title;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Only compareTo reads this field among the code here.
     */
    private double distance;

    private String originalPath;
    private String thumbnailPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public String toString() {
        return "MXPlace{" +
                "title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", distance=" + distance +
                ", originalPath='" + originalPath + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                '}';
    }

    @Override
    public int compareTo(MXPlace another) {
        // Compares distances truncated toward zero, so 3.9 and 3.2 compare equal, 0.5 equals 0,
        // and values beyond the int range narrow to Integer.MAX_VALUE or Integer.MIN_VALUE.
        return Integer.valueOf((int)this.distance).compareTo(Integer.valueOf((int)another.distance));
    }
}
