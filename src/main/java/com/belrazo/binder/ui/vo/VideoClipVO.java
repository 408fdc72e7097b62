/*
 * Mutable holder for a clip's three file paths, frame width and height, start time, length and
 * name. It has plain getters and setters with no checks, so null paths, zero or negative sizes and
 * any timing values are stored as given. toString is its only logic, for readable log output.
 */
package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class VideoClipVO {
    private String  path;
    private String  backgroundPath;    
    private String  thumbnailPath;
    private int    width;
    private int    height;
    /**
     * Start time and length are longs with no unit fixed here, so every caller that sets or reads
     * them must use the same unit.
     */
    private long    startTime;
    private long    length;
    private String  name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String path) {
        this.backgroundPath = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String path) {
        this.thumbnailPath = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Labels carry an m prefix the fields do not have, so output reads mPath, mWidth and so on
        // rather than the field names. Null strings are passed to ToStringBuilder, which prints
        // them without throwing, so a partly filled clip can still be logged.
        return new ToStringBuilder(this).
                append("mPath", path).
                append("mBackgroundPath", backgroundPath).
                append("mThumbnailPath", thumbnailPath).
                append("mWidth", width).
                append("mHeight", height).
                append("mStartTime", startTime).
                append("mLength", length).
                append("mName", name).
                toString();
    }

}
