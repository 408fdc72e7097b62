/*
 * Holds the display state for one CellMenuRowAdapter row, adding to the label, detail and position
 * type passed to SimpleMenuItem's constructors. Resource ids default to 0 and text fields to null,
 * and bindView reads those as "not set": it hides the view or falls back to a default. Setters
 * only store values, so a change appears when the row is bound again.
 */
package com.belrazo.binder.ui.adapter;

import android.support.annotation.DrawableRes;
import android.widget.CompoundButton;

public class CellMenuRowItem extends SimpleMenuItem {
	/**
	 * bindView shows a control only for Switch; the other values hide it.
	 */
	public static enum WidgetType {
		Switch, Checkbox, Radio, None
	}

	protected int mIconResId = 0;
	protected int mDefaultIconRedId = 0;
	protected boolean mbIconFrame = true;
	protected boolean mIsHeader = false;
	protected boolean mIsDecorated = true;
	protected int mDisclosureResId = 0;
	protected int mIconProvidedResId = 0;
	protected int mResPadding = 0;
	protected boolean mIsConstItem = false;
	protected WidgetType mWidgetType = WidgetType.None;
	protected boolean mIsChecked = false;
	private int gravity = 0;
	protected CharSequence mSubTitleText;
	protected CharSequence mIconPath;
	protected CharSequence mHeaderTitle;
	/**
	 * Defaults to 0, which equals Color.TRANSPARENT; bindView treats that as unset and renders the
	 * label black.
	 */
	protected int mTextColor;
	/**
	 * bindView attaches this after applying the stored checked state; toggles by the user reach
	 * mIsChecked only if this listener writes them back.
	 */
	protected CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

	public CellMenuRowItem() {

	}

	public CellMenuRowItem(CharSequence iconPath, String subTitle,
			String label, String detail, int positionType) {
		super(label, detail, positionType);
		mSubTitleText = subTitle;
		mIconPath = iconPath;
	}

	public CellMenuRowItem(int iconResId, String label, int positionType) {
		super(label, null, positionType);
		mSubTitleText = null;
		mIconResId = iconResId;
	}

	public CellMenuRowItem(CharSequence label, boolean bDisclosure,
			int positionType) {
		super(label, bDisclosure, positionType);
	}

	public CellMenuRowItem(int labelResId, boolean bDisclosure, int positionType) {
		super(labelResId, bDisclosure, positionType);
	}

	/**
	 * Header rows use the no-argument superclass constructor and set the inherited mPositionType
	 * to 3; they pair with newHeaderView and binderHeaderView, which reads mHeaderTitle.
	 */
	public CellMenuRowItem(CharSequence headerTitle) {
		mIsHeader = true;
		mHeaderTitle = headerTitle;
		mPositionType = 3;
	}

	public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
		return mOnCheckedChangeListener;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		mOnCheckedChangeListener = l;
	}

	public int getGravity() {
		return gravity;
	}

	/**
	 * 0 leaves the label's gravity as it is.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean checked) {
		this.mIsChecked = checked;
	}

	public WidgetType getWidgetType() {
		return mWidgetType;
	}

	public void setWidgetType(WidgetType type) {
		this.mWidgetType = type;
	}

	public void setConstItem(boolean v) {
		mIsConstItem = v;
	}

	public boolean isConstItem() {
		return mIsConstItem;
	}

	public void setIconFrame(boolean v) {
		mbIconFrame = v;
	}

	public boolean isShowIconFrame() {
		return mbIconFrame;
	}

	/**
	 * Drawn as the detail icon's background; 0 hides that icon.
	 */
	public void setProvidedIconRes(int resId) {
		mIconProvidedResId = resId;
	}

	public int getProvidedIconRes() {
		return mIconProvidedResId;
	}

	/**
	 * Id of a dimension resource used for the row's left and right padding; 0 keeps
	 * row_cell_padding.
	 */
	@Override
	public void setPaddingResource(int resId) {
		mResPadding = resId;
	}

	@Override
	public int getPaddingResource() {
		return mResPadding;
	}

	public void setIconPath(CharSequence path) {
		mIconPath = path;
	}

	public void setSubTitle(CharSequence txt) {
		mSubTitleText = txt;
	}

	public CharSequence getSubTitle() {
		return mSubTitleText;
	}

	public CharSequence getIconPath() {
		return mIconPath;
	}

	@DrawableRes
	public int getIconResId() {
		return mIconResId;
	}

	public void setIconResId(@DrawableRes  int resId) {
		mIconResId = resId;
	}

	/**
	 * Used only when neither an icon resource nor an icon path is set.
	 */
	public void setDefaultResId(int resId) {
		mDefaultIconRedId = resId;
	}

	public int getDefaultResId() {
		return mDefaultIconRedId;
	}

	public boolean isDecorated() {
		return mIsDecorated;
	}

	public void setDecorated(boolean decorated) {
		mIsDecorated = decorated;
	}

	public void setDisclosureResId(int resId) {
		mDisclosureResId = resId;
	}

	public int getDisclosureResId() {
		return mDisclosureResId;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}
}
