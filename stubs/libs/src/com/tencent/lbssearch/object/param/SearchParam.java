/*
 * Stand-in for com.tencent.lbssearch.object.param.SearchParam (Tencent place search client,
 * which no registry serves): a place search by keyword, near a point or in a region.
 */
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class SearchParam {
    String keyword;
    Object boundary;
    int pageIndex;
    int pageSize;

    public SearchParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SearchParam boundary(Nearby nearby) {
        this.boundary = nearby;
        return this;
    }

    public SearchParam boundary(Region region) {
        this.boundary = region;
        return this;
    }

    public SearchParam page_index(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public SearchParam page_size(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public String getKeyword() {
        return keyword;
    }

    public static class Nearby {
        Location point;
        int radius;

        public Nearby point(Location point) {
            this.point = point;
            return this;
        }

        public Nearby r(int radius) {
            this.radius = radius;
            return this;
        }
    }

    public static class Region {
        String poi;
        boolean autoExtend;

        public Region poi(String poi) {
            this.poi = poi;
            return this;
        }

        public Region autoExtend(boolean autoExtend) {
            this.autoExtend = autoExtend;
            return this;
        }
    }
}
