/*
 * Builds and fills menu-style list rows. The new*View factories inflate row_cell_menu, or
 * row_cell_header for headers. They differ only in the inner layout's background drawable and the
 * row padding, and the row_cell_menu ones finish with newViewWithHolder, which looks up the child
 * views once and stores them in a Holder as the row's tag. bindView then copies one
 * CellMenuRowItem into a row through that Holder, choosing padding, label color, icon source,
 * disclosure and switch state. Zero resource ids and null values on the item mean "not set" and
 * either keep a default or hide the view.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.util.ImagePathUtil;
import com.belrazo.sdk.R;

public class CellMenuRowAdapter {
	/**
	 * View references looked up once per row; a field is null when the layout lacks that id, which
	 * is why each setter below checks for null first.
	 */
	static public class Holder {
		public TextView labelView;
		public TextView detailView;
		public ImageView icon;
		public View disclosure;
		public TextView subTitleView;
		public ImageView leftIndicator;
		public ImageView detailIcon;
		public SwitchCompat switchView;

		/**
		 * Null text hides the detail view with GONE so it takes no space; any other text is shown
		 * in a fixed dark blue, rgb(33, 63, 125), replacing the color the layout gave it.
		 */
		public void setDetailText(CharSequence txt) {
			if (this.detailView != null) {
				if (txt != null) {
					this.detailView.setText(txt);
					this.detailView.setTextColor(Color.rgb(33, 63, 125));
					this.detailView.setVisibility(View.VISIBLE);
				} else {
					this.detailView.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Only ever shows the icon: a null path leaves the current image and visibility untouched.
		 * The path string is turned into a Uri by ImagePathUtil.toUri before it is loaded.
		 */
		public void setIcon(CharSequence path) {
			if (this.icon != null && path != null) {
				this.icon.setImageURI(ImagePathUtil.toUri(path.toString()));
				this.icon.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Changes the image but not the visibility, so bindView follows it with showIcon(true).
		 */
		public void setIconRes(int resId) {
			if (this.icon != null) {
				this.icon.setImageResource(resId);
			}
		}

		/**
		 * Uses GONE rather than INVISIBLE, so a hidden icon takes no layout space.
		 */
		public void showIcon(boolean b) {
			if (this.icon != null) {
				this.icon.setVisibility((b ? View.VISIBLE : View.GONE));
			}
		}

		/**
		 * Same show-or-hide rule as setDetailText, but the text color is left alone.
		 */
		public void setLabelText(String txt) {
			if (this.labelView != null) {
				if (txt != null) {
					this.labelView.setText(txt);
					this.labelView.setVisibility(View.VISIBLE);
				} else {
					this.labelView.setVisibility(View.GONE);
				}
			}
		}

		public void setSubTitle(CharSequence subTitle) {
			if (this.subTitleView != null) {
				if (subTitle != null) {
					this.subTitleView.setText(subTitle);
					this.subTitleView.setVisibility(View.VISIBLE);
				} else {
					this.subTitleView.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * With a listener attached, a state change here fires that listener, which is why bindView
		 * clears the listener before calling this.
		 */
		public void setChecked(boolean checked) {
			if (this.switchView != null) {
				this.switchView.setChecked(checked);
			}
		}

	}

	/**
	 * Expects a row from newHeaderView, whose layout holds tv_header_title; the title comes from
	 * the header-only CellMenuRowItem constructor, and no Holder is involved.
	 */
	static public void binderHeaderView(View row, CellMenuRowItem item) {
		TextView headerTitle = (TextView) row.findViewById(R.id.tv_header_title);
		headerTitle.setText(item.mHeaderTitle);
	}

	/**
	 * Sets every part of the row on each call, so a recycled row keeps nothing from its previous
	 * item except where a zero value leaves a view untouched (gravity, disclosure background).
	 * holder must belong to this row, and the layout must contain labelView, disclosure,
	 * detailIcon and switchView, since those are used without null checks.
	 */
	static public void bindView(View row, Holder holder, CellMenuRowItem rowData, boolean bBackground) {
		View disclosure = holder.disclosure;
		Context context = row.getContext();
		// Horizontal padding defaults to row_cell_padding; a non-zero padding resource on the item
		// replaces it, and the same value goes on both left and right.
		int left = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);

		int paddingResource = rowData.getPaddingResource();
		if (paddingResource != 0) {
			left = context.getResources().getDimensionPixelSize(
					paddingResource);
		}

		// Top and bottom are read back from the row as the factory left them, so bottom padding
		// from applyPaddingWithTopResource survives binding.
		int top = row.getPaddingTop();
		int bottom = row.getPaddingBottom();
		row.setPadding(left, top, left, bottom);

		if (rowData.getProvidedLabel() != null) {
			holder.labelView.setText(rowData.getProvidedLabel());
			if (rowData.isDisclosure()) {
				if (rowData.getDisclosureResId() != 0) {
					disclosure.setBackgroundResource(rowData
							.getDisclosureResId());
				}
				disclosure.setVisibility(View.VISIBLE);
			} else {
				disclosure.setVisibility(View.GONE);
			}
		}

		// An item whose color was never set holds 0, which equals Color.TRANSPARENT, so it gets
		// black text; fully transparent text cannot be requested this way.
		if (rowData.getTextColor() != Color.TRANSPARENT) {
			holder.labelView.setTextColor(rowData.getTextColor());
		} else {
			holder.labelView.setTextColor(Color.BLACK);
		}

		// Zero keeps whatever gravity the label already has.
		if (rowData.getGravity() != 0) {
			holder.labelView.setGravity(rowData.getGravity());
		}

		// Runs for every item, so a null label clears text left over from a previous item.
		holder.labelView.setText(rowData.getProvidedLabel());
		holder.setDetailText(rowData.getProvidedValue());
		// Visibility is decided here for every item; the disclosure background is replaced only
		// when the item names one, even if the arrow is then hidden.
		holder.disclosure
				.setVisibility(rowData.isDisclosure() ? View.VISIBLE
						: View.GONE);
		if (rowData.getDisclosureResId() != 0) {
			holder.disclosure.setBackgroundResource(rowData
					.getDisclosureResId());
		}

		holder.setSubTitle(rowData.getSubTitle());
		if (rowData.getIconPath() != null) {
			holder.setIcon(rowData.getIconPath());
		}

		// Icon source precedence is iconResId, then iconPath, then the default resource; with
		// none, the icon is GONE. Example: resId 0, path null and a non-zero default resource show
		// the default image.
		if (rowData.getIconResId() != 0) {
			holder.setIconRes(rowData.getIconResId());
			holder.showIcon(true);
		} else if (rowData.getIconPath() != null) {
			holder.setIcon(rowData.getIconPath());
			holder.showIcon(true);
		} else if (rowData.getDefaultResId() != 0) {
			holder.setIconRes(rowData.getDefaultResId());
			holder.showIcon(true);
		} else {
			holder.showIcon(false);
		}

		// The provided icon is drawn as the view's background, not its image; resource 0 hides it.
		if (0 == rowData.getProvidedIconRes()) {
			holder.detailIcon.setVisibility(View.GONE);
		} else {
			holder.detailIcon.setVisibility(View.VISIBLE);
			holder.detailIcon.setBackgroundResource(rowData
					.getProvidedIconRes());
		}

		// Only WidgetType.Switch shows a control; Checkbox, Radio and None all hide the switch.
		if (rowData.getWidgetType() == CellMenuRowItem.WidgetType.Switch) {
			holder.switchView.setVisibility(View.VISIBLE);
			// Any listener already on the switch is detached before the stored state is applied,
			// so binding notifies no one. The item's own listener, possibly null, is attached after.
			holder.switchView.setOnCheckedChangeListener(null);
			holder.setChecked(rowData.isChecked());
			holder.switchView
					.setOnCheckedChangeListener(rowData
							.getOnCheckedChangeListener());
		} else {
			holder.switchView.setVisibility(View.GONE);
		}

	}

	/**
	 * Inflates with a null parent, so the root's layout_ attributes are dropped. The inner layout
	 * gets the cell drawable on KITKAT and later, and the padding from applyPaddingWithTopResource
	 * is applied on every version.
	 */
	static public View newBottomView(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View row = inflater.inflate(R.layout.row_cell_menu, null);

		View top = row.findViewById(R.id.layout_row_cell_menu);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			top.setBackgroundResource(R.drawable.cell);
		}

		applyPaddingWithTopResource(context, row);

		CellMenuRowAdapter.newViewWithHolder(row);

		return row;

	}

	/**
	 * Sets left and right to row_cell_padding, top to 0 and bottom to the row_cell_top_padding
	 * dimension, replacing any padding from the layout.
	 */
	private static void applyPaddingWithTopResource(Context context, View row) {
		int left = context.getResources().getDimensionPixelSize(
				R.dimen.row_cell_padding);
		int top = 0;
		int right = left;
		int bottom = context.getResources().getDimensionPixelSize(
				R.dimen.row_cell_top_padding);

		row.setPadding(left, top, right, bottom);
	}

	/**
	 * Single-row variant: newTopView with bsingleView true.
	 */
	static public View newStandaloneView(Context context) {
		return newTopView(context, true);
	}

	static public View newTopView(Context context) {
		return newTopView(context, false);
	}

	/**
	 * With bsingleView true, the inner layout gets the cell drawable on KITKAT and later and the
	 * row gets padding on all versions. With false, it gets cell_top on KITKAT and later; older
	 * versions keep the layout's background and apply the padding instead. Example: SDK 18 with
	 * false leaves the background alone and pads the row.
	 */
	static protected View newTopView(Context context, boolean bsingleView) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View row = inflater.inflate(R.layout.row_cell_menu, null);

		View top = row.findViewById(R.id.layout_row_cell_menu);

		if (bsingleView) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				top.setBackgroundResource(R.drawable.cell);
			}
			applyPaddingWithTopResource(context, row);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				top.setBackgroundResource(R.drawable.cell_top);
			} else {
				applyPaddingWithTopResource(context, row);
			}
		}

		CellMenuRowAdapter.newViewWithHolder(row);

		return row;
	}

	/**
	 * Returns the header layout with no Holder and no padding change; binderHeaderView finds its
	 * title view itself.
	 */
	static public View newHeaderView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View row = inflater.inflate(R.layout.row_cell_header, null);

		return row;
	}

	/**
	 * Horizontal row_cell_padding only, with top and bottom set to 0 and the background left as in
	 * the layout.
	 */
	static public View newView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View row = inflater.inflate(R.layout.row_cell_menu, null);

		int left = context.getResources().getDimensionPixelSize(
				R.dimen.row_cell_padding);
		int top = 0;
		int right = left;
		int bottom = top;

		row.setPadding(left, top, right, bottom);

		newViewWithHolder(row);

		return row;
	}

	/**
	 * All padding is 0, and setBackgroundResource(0) removes the inner layout's background.
	 */
	static public View newOriginalView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View row = inflater.inflate(R.layout.row_cell_menu, null);

		int left = 0;
		int top = 0;
		int right = left;
		int bottom = top;

		row.setPadding(left, top, right, bottom);

		View main = row.findViewById(R.id.layout_row_cell_menu);
		main.setBackgroundResource(0);

		newViewWithHolder(row);

		return row;
	}

	/**
	 * Each row_cell_menu factory here calls this last. findViewById returns null for ids missing
	 * from the layout, and those Holder fields stay null; the tag replaces any earlier one.
	 */
	static public void newViewWithHolder(View row) {
		Holder holder = new Holder();
		holder.labelView = (TextView) row.findViewById(R.id.tv_row_label);
		holder.detailView = (TextView) row
				.findViewById(R.id.tv_row_provided_value);
		holder.disclosure = row.findViewById(R.id.iv_disclosure_row_simple_text);
		holder.icon = (ImageView) row.findViewById(R.id.iv_icon);
		holder.subTitleView = (TextView) row.findViewById(R.id.tv_row_subtitle);
		holder.leftIndicator = (ImageView) row
				.findViewById(R.id.iv_left_indicator);
		holder.detailIcon = (ImageView) row.findViewById(R.id.iv_provided_icon);
		holder.switchView = (SwitchCompat) row.findViewById(R.id.btn_switch);

		row.setTag(holder);
	}

}
