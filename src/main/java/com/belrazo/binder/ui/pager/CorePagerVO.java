package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;

public class CorePagerVO {
    /**
     * May be a file or a page; the presenter replaces a file with its first page.
     */
    private EntityBase openedPage;
    private BinderObject binder;
    private BinderFolder openedFolder;
    private BinderFlow flow;
    private BinderTodo todo;
    /**
     * Defaults to -1, while sortOrdering defaults to 0.
     */
    private int sortType = -1;
    private int sortOrdering;

    public EntityBase getOpenedPage() {
        return openedPage;
    }

    public void setOpenedPage(EntityBase openedPage) {
        this.openedPage = openedPage;
    }

    public BinderObject getBinder() {
        return binder;
    }

    public void setBinder(BinderObject value) {
        binder = value;
    }

    public BinderFolder getOpenedFolder() {
        return openedFolder;
    }

    public void setOpenedFolder(BinderFolder value) {
        openedFolder = value;
    }

    public BinderFlow getFlow() {
        return flow;
    }

    public void setFlow(BinderFlow flow) {
        this.flow = flow;
    }

    public BinderTodo getTodo() {
        return todo;
    }

    public void setTodo(BinderTodo todo) {
        this.todo = todo;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getSortOrdering() {
        return sortOrdering;
    }

    public void setSortOrdering(int sortOrdering) {
        this.sortOrdering = sortOrdering;
    }
}
