/*
 * Holds the state of one paged contact list: a title, a start value, a load-more flag, the group
 * unit shown, the rows gathered so far, and search and sort flags with their keywords. Rows pile
 * up through addAll and are dropped with clearListData. Every other field is a plain property that
 * starts at empty, zero, false or null.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupUnit;

import java.util.ArrayList;
import java.util.List;

public class BizPageInfo {
    private String title = "";
    private int start = 0;
    private boolean loadMoreEnable = false;
    private BizGroupUnit groupUnit = null;
    /**
     * Created once and never reassigned in this class, so the null checks in addAll and
     * clearListData always pass. getListData hands out this same list, so changes made through it
     * show up in the page.
     */
    private List<ContactInfo<?>> listData = new ArrayList<>();
    private boolean search = false;
    private String keywords = "";
    private boolean sort = false;

    public BizPageInfo() {
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setIsLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public BizGroupUnit getGroupUnit() {
        return groupUnit;
    }

    public void setGroupUnit(BizGroupUnit groupUnit) {
        this.groupUnit = groupUnit;
    }

    public List<ContactInfo<?>> getListData() {
        return listData;
    }

    public void addAll(List<ContactInfo<?>> data) {
        if (null != listData) listData.addAll(data);
    }

    public void clearListData(){
        if (null != listData) listData.clear();
    }

    public boolean isSearch() {
        return search;
    }

    public void setIsSearch(boolean search) {
        this.search = search;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSort() {
        return sort;
    }

    public void setIsSort(boolean sort) {
        this.sort = sort;
    }
}
