package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * The heading of a group of rows.
 */
public class UITableHeaderItem extends UITableItem {
}
