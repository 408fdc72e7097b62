/*
 * Drives the toolbars of a page viewer: a main toolbar, a title bar, secondary panels, a scrolling
 * list of annotation tool radio buttons, a color group with a stroke-size popup, undo/redo and a
 * record alert, all found by id once the layout is inflated. Clicks arrive in one onClick, which
 * either forwards them to an OnActionPanelListener or moves the panel between the normal toolbar,
 * the tool list and the annotation tray for the picked tool. The fields annotationStarted,
 * recStarted and titleHidden are shared by those transitions and decide what each one shows. Tool
 * choices come from ToolEntry lists filtered by a bit mask, a delayed idle message toggles the
 * panel after inflation, and an Observable pushes stroke sizes to the color buttons.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.widget.ColorButton;
import com.belrazo.sdk.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * Subclasses change behavior through the protected hooks isAutoHidden, isSignMode and
 * onMainToolbarVisibilityChanged, and through the protected show and hide methods for the panel.
 */
public abstract class AbsActionPanel extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, ActionPanelView {
    /**
     * Seven opaque ARGB fills; index n goes to color button n+1 in onFinishInflate, and the
     * selected-color preview starts with the last one. The color click handler matches buttons by
     * these exact int values, so with two equal entries it would stop at the first.
     */
    public static final int[] COLORS = new int[] {
            0xFF202020,
            0xFF333366,
            0xFFFF0000,
            0xFF0066DE,
            0xFFFF9900,
            0xFF00CC00,
            0xFFFFFF00
    };
    /**
     * Message code for the idle timer: handled by mIdleHandler, which toggles the panel, and
     * cleared by showActionPanel, onActionPanelHidden and the record button.
     */
    public static final int MSG_ON_IDLE = 1;
    /**
     * Delay in milliseconds before the first idle message, scheduled once from onFinishInflate
     * when isAutoHidden returns true.
     */
    public static final int MAX_DURATION = 2000;
    protected CheckBox mBtnLaserPoint;
    protected ActionPanelCallback mCallback;
    protected OnActionPanelListener mOnActionPanelEventListener;
    protected ImageView mBtnPageAnnotation;
    protected View mSecondaryPanel1;
    protected View mMainToolbar;
    /**
     * A map of annotation tool button id and its draw style used to draw the shape on page view
     */
    public SparseArray<ShapeDrawStyle> mAnnotationBtnIdShapeDrawStyleMap = new SparseArray<>();
    private View primaryPanel;
    View secondaryPanel3;
    private View secondaryPanel2;
    private RadioGroup toolGroup;
    private ScrollView annotationButtonsScroll;
    RadioGroup colorGroup;
    private ColorButton btnColor1;
    private ColorButton btnColor2;
    private ColorButton btnColor3;
    private ColorButton btnColor4;
    private ColorButton btnColor5;
    private ColorButton btnColor6;
    private ColorButton btnColor7;
    private ImageView selectedToolIcon;
    private ColorButton selectedColorButton;
    private View thumbnailsPanel;
    private HListView thumbListView;
    private RadioButton btnPicture;
    private RadioButton btnSelectTool;
    private RadioButton btnArrow;
    private TextView pageTitleText;
    private View btnPageClose;
    private ImageView btnAnnotationMore;
    private RadioButton btnEraser;
    private RadioButton btnHighlight;
    private RadioButton btnText;
    private RadioButton btnDraw;
    private RadioButton btnIndicator;
    private RadioButton btnLine;
    private RadioButton btnOval;
    private RadioButton btnRectangle;
    private RadioButton btnBubble;

    /**
     * Last list passed through applyActiveTools after mask filtering, with view ids assigned; null
     * or empty means no tool button may be shown. selectLastActiveTool reads it to decide each
     * button's visibility.
     */
    private List<ToolEntry> activeTools;
    private View titlePanel;
    private View undoRedoPanel;
    private ImageButton btnUndo;
    private ImageButton btnRedo;
    private View recordAlertPanel;
    private LinearLayout fontMenuLayout;
    private ImageButton btnFontOption1, btnFontOption2, btnFontOption3, btnFontOption4,
            btnFontOption5;
    private Button btnFontDone;
    /**
     * True from the first switchToAnnotationTray until stopAnnotation; while set, taps and idle
     * messages do not toggle the panel, and secondaryPanel2 stays visible when the panel is shown.
     */
    private boolean annotationStarted;
    private Button doneButton;
    /**
     * Set when the picture button is restored by selectLastActiveTool and cleared whenever a tool
     * is clicked directly; read through isLastActiveImage.
     */
    private boolean lastActiveImage;
    private boolean annotationMoreVisible = true;
    /**
     * Set by showTitlePanel; while true, neither stopAnnotation nor switchToAnnotationTray changes
     * the title panel's visibility.
     */
    private boolean titleHidden = false;
    private boolean thumbnailsVisible;
    /**
     * Stroke sizes chosen by the user; 0 means the preset size is used
     */
    int arrowSizeOverride, highlightSizeOverride, penSizeOverride;
    /**
     * Preset stroke size
     */
    private int defaultArrowSize;
    private int defaultHighlightSize;
    private int defaultPenSize;

    /**
     * Stroke-size popup, built lazily on a selected-color click and kept until an outside touch
     * dismisses it and clears this field; its seek bar stays bound to the tool that was selected
     * when it was built.
     */
    PopupWindow stylePopup;
    private ImageButton btnCloseThumbnails;
    private View btnCloseRecordAlert;
    /**
     * Pushes stroke sizes from the popup's seek bar to every color button and to the
     * selected-color preview registered in onFinishInflate; all observers are dropped on detach.
     */
    StyleObservable styleObservable = new StyleObservable();
    /**
     * Annotation tools mask. The default value is -1 for all tools available, 0 for none.
     */
    private int toolMask = -1;

    private ActionPanelPresenter presenter;
    private TextView txtRecordAlert;
    /**
     * Cleared when the user closes the record alert, so later showRecordAlert calls do nothing;
     * onRecStopped turns it back on for the next recording.
     */
    private boolean recordAlertEnabled = true;
    private int defaultHighlightColor;
    private int defaultArrowColor;
    /**
     * Recording flags changed only by the onRec methods; while recording, panel transitions toggle
     * the record indicator through mCallback and stopAnnotation leaves the title panel hidden.
     */
    private boolean recStarted;
    private boolean recPaused;
    /**
     * Default pen color
     */
    private int defaultPenColor;

    public AbsActionPanel(Context context) {
        super(context);
        initPresenter();
    }

    public AbsActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public AbsActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPresenter();
    }

    /**
     * Called from every constructor, so the presenter exists before inflation finishes and
     * onFinishInflate can hand it this view; it is shut down and nulled in onDetachedFromWindow.
     */
    private void initPresenter() {
        presenter = new ActionPanelPresenterImpl();
        presenter.initialize(getContext());
    }

    /**
     * Taps are ignored while the annotation data manager reports sign stage 2. Otherwise the panel
     * is toggled first. If the tool list is still showing afterwards, either no tool button is
     * visible, so the more button is clicked to offer other tools, or annotation had already
     * started and the toggle was skipped, so the tray for the checked tool is opened. When
     * annotation has not started and a visible tool is checked, the toggle itself already switched
     * to the tray and hid the list, so the second check finds it gone.
     */
    public void onSingleTap() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return;
        }
        toggleActionPanelState(false);
        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() == View.VISIBLE) {
            if (!hasVisibleTool()) {
                if (btnAnnotationMore != null) {
                    btnAnnotationMore.performClick();
                }
                return;
            }
            tryShowAnnotationBar(true);
        }
    }

    public void setOnActionPanelEventListener(OnActionPanelListener listener) {
        this.mOnActionPanelEventListener = listener;
    }

    public void setCallback(ActionPanelCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Default colors and sizes are only read when switchToAnnotationTray fills the selected-color
     * preview or the popup positions its seek bar; setting them does not refresh views already on
     * screen.
     */
    public void setDefaultPenColor(int color) {
        this.defaultPenColor = color;
    }

    public void setDefaultHighlightColor(int color) {
        this.defaultHighlightColor = color;
    }

    public void setDefaultPenSize(int size) {
        this.defaultPenSize = size;
    }

    public void showTextFontMenu(boolean show) {
        if (fontMenuLayout == null) {
            return;
        }
    }

    public void setDefaultHighlightSize(int size) {
        this.defaultHighlightSize = size;
    }

    public void setDefaultArrowColor(int color) {
        this.defaultArrowColor = color;
    }

    public void setDefaultArrowSize(int size) {
        this.defaultArrowSize = size;
    }

    @Override
    public void setActiveTools(List<ToolEntry> activeTools) {
        // Filters by toolMask first, which removes entries from the list passed in, then binds
        // view ids and applies the result.
        List<ToolEntry> filterActiveTools = filterByMask(activeTools);
        applyActiveTools(filterActiveTools);
    }

    public void updateAnnotationTools(int toolMask) {
        // The stored list has already been filtered by the previous mask, and the new mask is
        // applied to that list. Example: after mask 16 left only the arrow, a later mask of -1
        // returns that same one-entry list.
        this.toolMask = toolMask;
        List<ToolEntry> activeTools = filterByMask(this.activeTools);
        applyActiveTools(activeTools);
    }

    /**
     * Binds each tool entry to its button id and updates the tool buttons.
     *
     * @param activeTools The tools to apply.
     */
    private void applyActiveTools(List<ToolEntry> activeTools) {
        // ToolEntry ids 0 to 11 map to fixed tool buttons; any other id gets -1, which matches no
        // button id, so selectLastActiveTool shows no button for it. The view id is written into
        // each entry so later code can compare entries to group children by id.
        if (activeTools != null) {
            for (ToolEntry toolEntry : activeTools) {
                switch (toolEntry.getId()) {
                    case 0:
                        toolEntry.setViewId(R.id.annotation_draw);
                        break;
                    case 1:
                        toolEntry.setViewId(R.id.annotation_text);
                        break;
                    case 2:
                        toolEntry.setViewId(R.id.annotation_rectangle);
                        break;
                    case 3:
                        toolEntry.setViewId(R.id.annotation_arrow);
                        break;
                    case 4:
                        toolEntry.setViewId(R.id.annotation_eraser);
                        break;
                    case 5:
                        toolEntry.setViewId(R.id.annotation_highlight);
                        break;
                    case 6:
                        toolEntry.setViewId(R.id.annotation_bubble);
                        break;
                    case 7:
                        toolEntry.setViewId(R.id.annotation_picture);
                        break;
                    case 8:
                        toolEntry.setViewId(R.id.annotation_oval);
                        break;
                    case 9:
                        toolEntry.setViewId(R.id.annotation_line);
                        break;
                    case 10:
                        toolEntry.setViewId(R.id.annotation_selecttool);
                        break;
                    case 11:
                        toolEntry.setViewId(R.id.annotation_indicator);
                        break;
                    default:
                        toolEntry.setViewId(-1);
                        break;
                }
            }
        }
        // Stored even when null or empty; selectLastActiveTool then returns without touching the
        // buttons.
        this.activeTools = activeTools;
        if (toolGroup != null) {
            // Whether the tool list was open before this update; only then are button visibility
            // and the checked tool recomputed here, otherwise that waits for the next
            // selectLastActiveTool.
            boolean annotationBarShown = annotationButtonsScroll != null
                    && annotationButtonsScroll.getVisibility() == View.VISIBLE;
            // With no tools, every tool button is hidden and the done button is clicked, which
            // reports onPageDoneClick and runs stopAnnotation, so an open tray or tool list is
            // closed instead of left with nothing to pick.
            if (activeTools == null || activeTools.isEmpty()) {
                int childCount = toolGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    toolGroup.getChildAt(i).setVisibility(View.GONE);
                }
                if (doneButton != null) {
                    doneButton.performClick();
                }
                return;
            }
            // selectLastActiveTool rebuilds visibility, checks the most recently placed visible
            // tool and switches to its tray, which sets annotationStarted and hides the list;
            // showAnnotationBar then opens the list again, so it stays on screen with the restored
            // tool checked.
            if (annotationBarShown) {
                selectLastActiveTool();
                showAnnotationBar();
            }
        }
    }

    /**
     * Filter given tools according to the {@link #toolMask}.
     *
     * @param activeTools The active tools to filter.
     * @return the filtered active tools
     */
    private List<ToolEntry> filterByMask(List<ToolEntry> activeTools) {
        // Mask -1 has every bit set, so the list is returned unchanged without checking; a null or
        // empty list needs no filtering either.
        if (activeTools == null || activeTools.isEmpty() || toolMask == -1) {
            return activeTools;
        }
        // Mask 0 allows no tool and yields null, which applyActiveTools handles like an empty
        // list.
        if (toolMask == 0) {
            return null;
        }
        // Entries are removed through the iterator from the list passed in, so the caller's list
        // is shortened and the same object is returned. An entry survives when bit id+1 of the
        // mask is set: for the arrow, id 3, the test uses 1 << 4 = 16, so mask 16 keeps only id 3
        // and mask 6 keeps ids 0 and 1.
        for (Iterator<ToolEntry> iterator = activeTools.iterator(); iterator.hasNext(); ) {
            ToolEntry toolEntry = iterator.next();
            for (int toolId = 1; toolId < 12; toolId++) {
                if (((1 << (toolEntry.getId() + 1)) & toolMask) == 0) {
                    iterator.remove();
                    break;
                }
            }
        }
        return activeTools;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        primaryPanel = super.findViewById(R.id.MX_PageDetail_Primary);
        mSecondaryPanel1 = super.findViewById(R.id.MX_PageDetail_Secondary1);
        secondaryPanel2 = super.findViewById(R.id.MX_PageDetail_Secondary2);
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.GONE);
        }
        secondaryPanel3 = super.findViewById(R.id.MX_PageDetail_Secondary3);
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.GONE);
        }
        recordAlertPanel = super.findViewById(R.id.MX_PageDetail_Secondary4);
        if (recordAlertPanel != null) {
            recordAlertPanel.setVisibility(View.GONE);
        }

        fontMenuLayout = (LinearLayout)super.findViewById(R.id.ll_text_font_menu);
        if (fontMenuLayout != null) {
            fontMenuLayout.setVisibility(GONE);

            btnFontOption1 = (ImageButton)super.findViewById(R.id.btn_font_bold);
            if (btnFontOption1 != null) {
                btnFontOption1.setOnClickListener(this);
            }
            btnFontOption2 = (ImageButton)super.findViewById(R.id.btn_font_bold);
            if (btnFontOption2 != null) {
                btnFontOption2.setOnClickListener(this);
            }
            btnFontOption3 = (ImageButton)super.findViewById(R.id.btn_font_bold);
            if (btnFontOption3 != null) {
                btnFontOption3.setOnClickListener(this);
            }
            btnFontOption4 = (ImageButton)super.findViewById(R.id.btn_font_bold);
            if (btnFontOption4 != null) {
                btnFontOption4.setOnClickListener(this);
            }
            btnFontOption5 = (ImageButton)super.findViewById(R.id.btn_font_bold);
            if (btnFontOption5 != null) {
                btnFontOption5.setOnClickListener(this);
            }

            btnFontDone = (Button)super.findViewById(R.id.btn_font_done);
            if (btnFontDone != null) {
                btnFontDone.setOnClickListener(this);
            }
        }
        btnCloseThumbnails = (ImageButton) super.findViewById(R.id.btn_close_thumbnails);
        if (btnCloseThumbnails != null) {
            btnCloseThumbnails.setOnClickListener(this);
        }
        thumbnailsPanel = super.findViewById(R.id.page_detail_thumbnails);
        if (thumbnailsPanel != null) {
            thumbnailsPanel.setVisibility(View.GONE);
        }
        thumbListView = (HListView) super.findViewById(R.id.list_page_thumbnails);
        if (thumbListView != null) {
            thumbListView.setChoiceMode(1);
        }
        mMainToolbar = super.findViewById(R.id.page_detail_main_toolbar);
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        mBtnPageAnnotation = (ImageView) super.findViewById(R.id.page_annotation);
        mBtnPageAnnotation.setVisibility(View.VISIBLE);
        if (mBtnPageAnnotation != null) {
            mBtnPageAnnotation.setOnClickListener(this);
        }
        mBtnLaserPoint = (CheckBox) super.findViewById(R.id.page_detail_laser_point);
        if (mBtnLaserPoint != null) {
            // The laser pointer is keyed only when its checkbox exists; the tool buttons below are
            // keyed whether or not their views were found.
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.page_detail_laser_point, ShapeDrawStyle.LaserPointer);
            mBtnLaserPoint.setOnCheckedChangeListener(this);
        }

        doneButton = (Button) super.findViewById(R.id.page_annotation_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(this);
        }
        btnPageClose = super.findViewById(R.id.page_detail_close);
        if (btnPageClose != null) {
            btnPageClose.setOnClickListener(this);
        }
        toolGroup = (RadioGroup) super.findViewById(R.id.annotation_button_group);
        if (toolGroup != null) {
            toolGroup.setOnCheckedChangeListener(this);
        }
        annotationButtonsScroll = (ScrollView) super.findViewById(R.id.annotation_buttons);
        if (annotationButtonsScroll != null) {
            annotationButtonsScroll.setVisibility(View.GONE);
        }
        colorGroup = (RadioGroup) super.findViewById(R.id.color_button_group);
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }

        btnIndicator = (RadioButton) super.findViewById(R.id.annotation_indicator);
        mAnnotationBtnIdShapeDrawStyleMap
                .put(R.id.annotation_indicator, ShapeDrawStyle.UserPointer);
        if (btnIndicator != null) {
            btnIndicator.setOnClickListener(this);
        }
        btnDraw = (RadioButton) super.findViewById(R.id.annotation_draw);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_draw, ShapeDrawStyle.Points);
        if (btnDraw != null) {
            btnDraw.setOnClickListener(this);
        }
        btnHighlight = (RadioButton) super.findViewById(R.id.annotation_highlight);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_highlight, ShapeDrawStyle.Highlight);
        if (btnHighlight != null) {
            btnHighlight.setOnClickListener(this);
        }
        btnBubble = (RadioButton) super.findViewById(R.id.annotation_bubble);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_bubble, ShapeDrawStyle.AudioBubble);
        if (btnBubble != null) {
            btnBubble.setOnClickListener(this);
        }
        btnPicture = (RadioButton) super.findViewById(R.id.annotation_picture);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_picture, ShapeDrawStyle.Image);
        if (btnPicture != null) {
            btnPicture.setOnClickListener(this);
        }
        btnArrow = (RadioButton) super.findViewById(R.id.annotation_arrow);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_arrow, ShapeDrawStyle.ArrowLine);
        if (btnArrow != null) {
            btnArrow.setOnClickListener(this);
        }
        btnSelectTool = (RadioButton) super.findViewById(R.id.annotation_selecttool);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_selecttool, ShapeDrawStyle.Select);
        if (btnSelectTool != null) {
            btnSelectTool.setOnClickListener(this);
        }
        btnEraser = (RadioButton) super.findViewById(R.id.annotation_eraser);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_eraser, ShapeDrawStyle.Eraser);
        if (btnEraser != null) {
            btnEraser.setOnClickListener(this);
        }
        btnText = (RadioButton) super.findViewById(R.id.annotation_text);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_text, ShapeDrawStyle.Text);
        if (btnText != null) {
            btnText.setOnClickListener(this);
        }
        btnLine = (RadioButton) super.findViewById(R.id.annotation_line);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_line, ShapeDrawStyle.Line);
        if (btnLine != null) {
            btnLine.setOnClickListener(this);
        }
        btnOval = (RadioButton) super.findViewById(R.id.annotation_oval);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_oval, ShapeDrawStyle.Ellipse);
        if (btnOval != null) {
            btnOval.setOnClickListener(this);
        }
        btnRectangle = (RadioButton) super.findViewById(R.id.annotation_rectangle);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_rectangle, ShapeDrawStyle.Rect);
        if (btnRectangle != null) {
            btnRectangle.setOnClickListener(this);
        }
        btnAnnotationMore = (ImageView) super.findViewById(R.id.annotation_more);
        if (btnAnnotationMore != null) {
            btnAnnotationMore.setOnClickListener(this);
        }
        pageTitleText = (TextView) super.findViewById(R.id.txt_page_title);
        if (pageTitleText != null) {
            pageTitleText.setOnClickListener(this);
        }

        selectedToolIcon = (ImageView) super.findViewById(R.id.page_detail_selected_tool);
        if (selectedToolIcon != null) {
            selectedToolIcon.setVisibility(View.GONE);
            selectedToolIcon.setOnClickListener(this);
        }
        selectedColorButton = (ColorButton) super.findViewById(R.id.page_detail_selected_color);
        if (selectedColorButton != null) {
            // The preview starts with the last palette color, the same as btnColor7, until a tool
            // switch or color pick sets it.
            selectedColorButton.setFilledColor(COLORS[6]);
            selectedColorButton.setVisibility(View.GONE);
            selectedColorButton.setOnClickListener(this);

            // Registered so stroke-size changes from the popup reach the preview; addObserver
            // takes an Observer, so ColorButton implements that interface.
            styleObservable.addObserver(selectedColorButton);
        }
        titlePanel = super.findViewById(R.id.page_title_panel);
        if (titlePanel != null) {
            titlePanel.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        }
        undoRedoPanel = super.findViewById(R.id.undo_redo_panel);
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        btnUndo = (ImageButton) super.findViewById(R.id.page_detail_undo);
        if (btnUndo != null) {
            btnUndo.setOnClickListener(this);
            // Undo and redo start disabled; setUndoEnabled and setRedoEnabled turn them on from
            // outside.
            btnUndo.setEnabled(false);

            btnRedo = (ImageButton) super.findViewById(R.id.page_detail_redo);
            btnRedo.setOnClickListener(this);
            btnRedo.setEnabled(false);
        }
        btnColor1 = (ColorButton) super.findViewById(R.id.page_detail_color_1);
        if (btnColor1 != null) {
            btnColor1.setOnClickListener(this);
            btnColor1.setFilledColor(COLORS[0]);
            styleObservable.addObserver(btnColor1);
        }
        btnColor2 = (ColorButton) super.findViewById(R.id.page_detail_color_2);
        if (btnColor2 != null) {
            btnColor2.setOnClickListener(this);
            btnColor2.setFilledColor(COLORS[1]);
            styleObservable.addObserver(btnColor2);
        }
        btnColor3 = (ColorButton) super.findViewById(R.id.page_detail_color_3);
        if (btnColor3 != null) {
            btnColor3.setOnClickListener(this);
            btnColor3.setFilledColor(COLORS[2]);
            styleObservable.addObserver(btnColor3);
        }
        btnColor4 = (ColorButton) super.findViewById(R.id.page_detail_color_4);
        if (btnColor4 != null) {
            btnColor4.setOnClickListener(this);
            btnColor4.setFilledColor(COLORS[3]);
            styleObservable.addObserver(btnColor4);
        }
        btnColor5 = (ColorButton) super.findViewById(R.id.page_detail_color_5);
        if (btnColor5 != null) {
            btnColor5.setOnClickListener(this);
            btnColor5.setFilledColor(COLORS[4]);
            styleObservable.addObserver(btnColor5);
        }
        btnColor6 = (ColorButton) super.findViewById(R.id.page_detail_color_6);
        if (btnColor6 != null) {
            btnColor6.setOnClickListener(this);
            btnColor6.setFilledColor(COLORS[5]);
            styleObservable.addObserver(btnColor6);
        }
        btnColor7 = (ColorButton) super.findViewById(R.id.page_detail_color_7);
        if (btnColor7 != null) {
            btnColor7.setOnClickListener(this);
            btnColor7.setFilledColor(COLORS[6]);
            styleObservable.addObserver(btnColor7);
        }

        txtRecordAlert = (TextView) super.findViewById(R.id.txt_record_alert);
        btnCloseRecordAlert = super.findViewById(R.id.btn_close_record_alert);
        if (btnCloseRecordAlert != null) {
            btnCloseRecordAlert.setOnClickListener(this);
        }

        // The first idle message fires MAX_DURATION ms after inflation and toggles the panel once;
        // no code in this class schedules it again.
        if (isAutoHidden()) {
            mIdleHandler.sendEmptyMessageDelayed(MSG_ON_IDLE, MAX_DURATION);
        }
        // Called last, after every control has been bound.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    public HListView getPageThumbListView() {
        return thumbListView;
    }

    protected void resetThumbnailListView() {
        // Clears the visible flag and moves the thumbnail panel out of view.
        thumbnailsVisible = false;
        showThumbnailsView(false);
    }

    /**
     * Toggle to show/hide thumbnail view.
     *
     * @param show {@code true} to slide the thumbnails in; {@code false} to slide them out.
     */
    public void showThumbnailsView(boolean show) {
        if (thumbnailsPanel == null) {
            return;
        }
        // Height is read before animating: hiding passes it as the Y offset together with GONE,
        // showing passes 0 with VISIBLE. If the panel has never been laid out, the height is 0.
        int height = thumbnailsPanel.getHeight();

        if (show) {
            AnimationHelper.translateY(thumbnailsPanel, 0, View.VISIBLE);
        } else {
            AnimationHelper.translateY(thumbnailsPanel, height, View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the color buttons as observers and shuts the presenter down; afterwards presenter
        // is null, so resetDefaultActiveTools must not run on a detached view.
        styleObservable.deleteObservers();
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }
    }

    public void selectLastActiveTool() {
        // Shows exactly the group children that match an active ToolEntry by view id, hides the
        // rest, and checks the last visible child in group order. Because onToolPicked moves each
        // picked button to the end of the group, that last child is the most recently picked of
        // the visible tools. Example: children draw, text, arrow with arrow picked last and text
        // inactive leave draw and arrow visible and arrow checked.
        if (activeTools == null || activeTools.isEmpty()) {
            return;
        }
        View lastActiveTool = null;
        if (toolGroup != null) {
            int childCount = toolGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View toolButton = toolGroup.getChildAt(i);
                boolean buttonVisible = false;
                for (ToolEntry toolEntry : activeTools) {
                    if (toolButton.getId() == toolEntry.getViewId()) {
                        buttonVisible = toolEntry.isActive();
                        break;
                    }
                }
                toolButton.setVisibility(buttonVisible ? VISIBLE : GONE);
                if (buttonVisible) {
                    lastActiveTool = toolButton;
                }
            }

            // Checking the button sends no click, so onToolPicked is called directly to move it
            // last, notify the listener and open its tray; lastActiveImage records that a picture
            // tool was restored.
            if (lastActiveTool instanceof Checkable) {
                ((Checkable) lastActiveTool).setChecked(true);
                if (lastActiveTool.getId() == R.id.annotation_picture) {
                    lastActiveImage = true;
                }
                onToolPicked(lastActiveTool);
            }
        }
    }

    public boolean isAnnotationStarted() {
        return annotationStarted;
    }

    /**
     * Checks whether annotation bar displays on screen
     *
     * @return {@code true} if annotation bar is displayed; {@code false} otherwise.
     */
    public boolean isAnnotationBarShown() {
        return !(annotationButtonsScroll == null || annotationButtonsScroll.getVisibility() != View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the laser pointer checkbox is wired to this listener. The callback is posted
        // through a new Handler on the current thread's looper, so the listener runs after the
        // checked-state change has finished dispatching; setChecked calls elsewhere in this class
        // reach it as well.
        if (buttonView.getId() == R.id.page_detail_laser_point && mOnActionPanelEventListener != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mOnActionPanelEventListener.onLaserPointerClick(buttonView, isChecked);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed have no effect. The record id is
        // handled here although onFinishInflate does not register a listener for it.
        int id = v.getId();
        if (id == R.id.page_annotation) {
            annotationButtonPressed();
        } else if (id == R.id.page_annotation_done) {
            // The listener is told before stopAnnotation resets the panel, so annotationStarted is
            // still true while it runs.
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageDoneClick(v);
            }
            stopAnnotation();
        }
        // Page view close button
        else if (id == R.id.page_detail_close) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageCloseClick(v);
            }
        } else if (id == R.id.page_record) {
            // Starting a recording cancels any pending idle toggle so the panel stays as it is.
            mIdleHandler.removeMessages(MSG_ON_IDLE);
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageRecordClick(v);
            }
        } else if (id == R.id.page_detail_selected_tool) {
            // The selected-tool icon toggles between tool list and tray: with the list open it
            // returns to the tray; otherwise it hides the tray's panels and preview, clears the
            // icon image and opens the list so another tool can be picked.
            if (annotationButtonsScroll.getVisibility() == View.VISIBLE) {
                switchToAnnotationTray();
            } else {
                if (mSecondaryPanel1 != null) {
                    mSecondaryPanel1.setVisibility(View.GONE);
                }
                if (secondaryPanel2 != null) {
                    secondaryPanel2.setVisibility(View.GONE);
                }
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onPageSelectedToolClick(v);
                }
                if (selectedToolIcon != null) {
                    selectedToolIcon.setVisibility(View.GONE);
                    selectedToolIcon.setImageResource(0);
                }
                if (selectedColorButton != null) {
                    selectedColorButton.setVisibility(View.GONE);
                }
                showAnnotationBar();
            }
        } else if ((id == R.id.annotation_highlight) || (id == R.id.annotation_bubble)
                || (id == R.id.annotation_picture) || (id == R.id.annotation_arrow)
                || (id == R.id.annotation_line) || (id == R.id.annotation_oval)
                || (id == R.id.annotation_rectangle) || (id == R.id.annotation_selecttool)
                || (id == R.id.annotation_eraser) || (id == R.id.annotation_text)
                || (id == R.id.annotation_draw) || (id == R.id.annotation_indicator)) {
            // A direct click clears lastActiveImage, even for the picture tool; only
            // selectLastActiveTool sets it.
            lastActiveImage = false;
            onToolPicked(v);
        } else if (id == R.id.page_detail_selected_color) {
            // Opens the color picker: the button in the group matching the preview's color is
            // moved last, then the stroke-size popup is built if needed and shown beside the
            // preview.
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageSelectedColorClick(v);
            }
            applyAnnotationVisibility(true);

            if (v instanceof ColorButton) {
                // Finds the first color group child whose fill equals the preview's fill and moves
                // it to the end of the group.
                int filledColor = ((ColorButton) v).getFilledColor();
                int childCount = colorGroup.getChildCount();
                ColorButton lastColorButton = null;
                int i = 0;
                for (; i < childCount; i++) {
                    ColorButton colorButton = (ColorButton) colorGroup.getChildAt(i);
                    if (filledColor == colorButton.getFilledColor()) {
                        lastColorButton = colorButton;
                        break;
                    }
                }

                if (i >= 0 && i < colorGroup.getChildCount() && lastColorButton != null) {
                    moveToLast(colorGroup, lastColorButton);
                }
            }

            // Built once and reused while it exists; drawableId is captured here, so the seek bar
            // keeps writing to the size of the tool that was selected when the popup was created.
            if (stylePopup == null) {
                View stylePanel = View.inflate(getContext(), R.layout.page_detail_set_stroke_size, null);
                final TextView valueText = (TextView) stylePanel.findViewById(R.id.stroke_value);

                final int drawableId = getSelectedToolDrawable();
                SeekBar seekStrokeSize = (SeekBar) stylePanel.findViewById(R.id.seek_stroke_size);
                seekStrokeSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress 0 means size 1. Pen, line, oval and rectangle share
                        // penSizeOverride; since those three shapes are tested before isShapeTool,
                        // that branch only catches the arrow. Example: progress 4 stores 5 in the
                        // matching override, notifies the observers with 5 and shows 5.
                        if (drawableId == R.drawable.annotation_pen || drawableId == R.drawable.annotation_line
                                || drawableId == R.drawable.annotation_oval
                                || drawableId == R.drawable.annotation_rect) {
                            penSizeOverride = (progress + 1);
                            styleObservable.notifyStrokeChanged(progress + 1);
                        } else if (drawableId == R.drawable.annotation_highlight) {
                            highlightSizeOverride = (progress + 1);
                            styleObservable.notifyStrokeChanged(progress + 1);
                        } else if (isShapeTool(drawableId)) {
                            arrowSizeOverride = (progress + 1);
                            styleObservable.notifyStrokeChanged(progress + 1);
                        }

                        final int strokeSize = (progress + 1);
                        valueText.setText(String.valueOf(strokeSize));

                        // The listener gets the size for every tool, including ones with no
                        // override such as the eraser.
                        if (mOnActionPanelEventListener != null) {
                            mOnActionPanelEventListener.onStrokeSizeChanged(drawableId, strokeSize);
                        }
                    }
                });

                // The starting position uses the override when non-zero, else the preset: with
                // penSizeOverride 0 and defaultPenSize 3, progress becomes 2 and the label reads
                // 3. For tools outside these groups the seek bar and label keep their layout
                // values.
                Integer selectedStrokeSize = null;
                if (drawableId == R.drawable.annotation_pen || drawableId == R.drawable.annotation_line
                        || drawableId == R.drawable.annotation_oval
                        || drawableId == R.drawable.annotation_rect) {
                    selectedStrokeSize = penSizeOverride == 0 ? defaultPenSize : penSizeOverride;
                } else if (drawableId == R.drawable.annotation_highlight) {
                    selectedStrokeSize = highlightSizeOverride == 0 ? defaultHighlightSize
                            : highlightSizeOverride;
                } else if (isShapeTool(drawableId)) {
                    selectedStrokeSize = arrowSizeOverride == 0 ? defaultArrowSize : arrowSizeOverride;
                }
                if (selectedStrokeSize != null) {
                    seekStrokeSize.setProgress(selectedStrokeSize - 1);
                    valueText.setText(String.valueOf(selectedStrokeSize));
                }

                // The interceptor sees ACTION_OUTSIDE because the popup is outside-touchable; it
                // dismisses and forgets the popup, so the next color click builds a fresh one for
                // the current tool. Returning false lets the touch continue normally.
                stylePopup = createPopupWindow(stylePanel, new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        if ((action == MotionEvent.ACTION_OUTSIDE) && (stylePopup != null)) {
                            stylePopup.dismiss();
                            stylePopup = null;
                        }
                        return false;
                    }// end onTouch
                });
                // The restore is posted to the idle handler; it brings back secondaryPanel3,
                // leaves the color picker with applyAnnotationVisibility(false) and tells the
                // listener the window closed.
                stylePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mIdleHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (secondaryPanel3 != null) {
                                    secondaryPanel3.setVisibility(View.VISIBLE);
                                }
                                applyAnnotationVisibility(false);
                                if (mOnActionPanelEventListener != null) {
                                    mOnActionPanelEventListener.onStrokeSizeWindowClosed();
                                }
                            }
                        });
                    }

                });
            }
            // Showing is deferred to a later message so the color group, made visible just above,
            // can be laid out before its screen position is read. The popup sits to the right of
            // the color group and is centred on the anchor: with the anchor at y 400, height 60
            // and a popup height of 100, y is 400 + 30 - 50 = 380.
            mIdleHandler.post(new Runnable() {
                @Override
                public void run() {
                    final int anchorPos[] = new int[2];
                    v.getLocationOnScreen(anchorPos);
                    final int[] location = new int[2];
                    colorGroup.getLocationOnScreen(location);
                    int pw = getResources().getDimensionPixelSize(
                            R.dimen.page_detail_stroke_slider_width);
                    int ph = getResources().getDimensionPixelSize(
                            R.dimen.page_detail_stroke_slider_height);
                    int margin = getResources().getDimensionPixelSize(
                            R.dimen.page_detail_button_margin);
                    final int x = location[0] + v.getWidth() + margin;
                    final int y = anchorPos[1] + (v.getHeight() / 2) - (ph / 2);
                    stylePopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
                    if (secondaryPanel3 != null) {
                        secondaryPanel3.setVisibility(View.GONE);
                    }
                }
            });
        } else if ((id == R.id.page_detail_color_1) || (id == R.id.page_detail_color_2)
                || (id == R.id.page_detail_color_3)
                || (id == R.id.page_detail_color_4)
                || (id == R.id.page_detail_color_5)
                || (id == R.id.page_detail_color_6)
                || (id == R.id.page_detail_color_7)) {
            onColorSelected(v);
        }

        // Title bar
        else if (id == R.id.txt_page_title) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onTitleBarClick(v);
            }
        } else if (id == R.id.page_detail_undo) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.undo(v);
            }
        } else if (id == R.id.page_detail_redo) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.redo(v);
            }
        } else if (id == R.id.annotation_more) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onMoreToolsClick(v);
            }
        } else if ((id == R.id.btn_close_record_alert)) {
            // Closing the alert turns alerts off until onRecStopped re-enables them.
            recordAlertEnabled = false;
            if (recordAlertPanel != null) {
                recordAlertPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks whether the given tool drawable is one of the shape tools (arrow, line, oval, rectangle).
     *
     * @param toolId The tool drawable to check.
     * @return {@code true} if it is a shape tool; {@code false} otherwise.
     */
    private static boolean isShapeTool(int toolId) {
        // Compares drawable ids as returned by getSelectedToolDrawable, not tool button ids.
        return toolId == R.drawable.annotation_arrow || toolId == R.drawable.annotation_line
                || toolId == R.drawable.annotation_oval || toolId == R.drawable.annotation_rect;
    }

    private void onColorSelected(View v) {
        // Closes the color group, restores secondaryPanel1, moves the chosen button to the end of
        // the group, copies its fill and stroke size to the preview and reports the fill to the
        // listener. The cast relies on onClick passing only the seven color buttons.
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.VISIBLE);
        }
        moveToLast(colorGroup, v);

        final ColorButton colorButton = (ColorButton) v;
        int filledColor = colorButton.getFilledColor();
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.VISIBLE);
            selectedColorButton.setFilledColor(filledColor);
            if (v instanceof ColorButton) {
                selectedColorButton.setStrokeSize(colorButton.getStrokeSize());
            }
            selectedColorButton.invalidate();
        }
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onColorPicked(filledColor);
        }

    }

    protected PopupWindow createPopupWindow(View stylePanel, OnTouchListener listener) {
        // Wraps the panel at its content size. It does not take focus from the window beneath, and
        // being outside-touchable lets touches outside it reach the interceptor as ACTION_OUTSIDE.
        // Protected so subclasses can build the popup differently.
        final int ViewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        final int ViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        final PopupWindow popup = new PopupWindow(stylePanel, ViewWidth, ViewHeight);
        popup.setBackgroundDrawable(new ColorDrawable(0xEEEEEE));
        popup.setFocusable(false);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor(listener);
        return popup;
    }

    public boolean isRecStarted() {
        return recStarted;
    }

    public boolean isRecPause() {
        return recPaused;
    }

    public void onRecStarted() {
        // Only the four onRec methods change recStarted and recPaused; starting or stopping a
        // recording also clears the pause.
        recStarted = true;
        recPaused = false;
    }

    public void onRecStopped() {
        // Stopping also hides any alert and re-enables alerts for the next recording.
        recStarted = false;
        recPaused = false;
        if (recordAlertPanel != null) {
            recordAlertPanel.setVisibility(View.GONE);
        }
        recordAlertEnabled = true;
    }

    public void onRecPaused() {
        recPaused = true;
    }

    public void onRecResumed() {
        recPaused = false;
    }

    /**
     * Update the current page title on the page bar.
     *
     * @param pageTitle the title to show
     */
    public void setPageTitle(String pageTitle) {
        if (pageTitleText != null) {
            pageTitleText.setText(pageTitle);
        }
    }

    /**
     * Starts annotating, optionally checking a given tool button id first; 0 keeps the current
     * choice. For web notes the listener handles editing and nothing else changes here. Otherwise
     * the listener is notified, the last tool is restored when annotation has not started and no
     * tool was given, and the tool list opens. matchSharedData false, as used by setShapeDrawTool,
     * skips reporting the checked tool through onAnnotationStarted.
     */
    public void annotationStartWithTool(int toolId, boolean matchSharedData) {
        if (toolId != 0) {
            // check() marks the button but sends no click, so onToolPicked and the tray switch do
            // not run from here.
            toolGroup.check(toolId);
        }
        if (mOnActionPanelEventListener != null && mOnActionPanelEventListener.isWebNote()) {
            mOnActionPanelEventListener.onWebPageEditStarted();
        } else {
            if (mSecondaryPanel1 != null) {
                mSecondaryPanel1.setVisibility(View.GONE);
            }
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageAnnotationClick();
            }
            if (!annotationStarted && toolId == 0) {
                selectLastActiveTool();
            }
            showAnnotationBar();

            if (matchSharedData && mOnActionPanelEventListener != null
                    && toolGroup != null) {
                mOnActionPanelEventListener.onAnnotationStarted(toolGroup
                        .getCheckedRadioButtonId());
            }
        }
    }

    public void annotationStartWithTool(int toolId) {
        annotationStartWithTool(toolId, true);
    }

    protected void annotationButtonPressed() {
        // The annotation button starts with tool 0 and reports the checked tool to the listener.
        annotationStartWithTool(0);
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String error) {
    }

    @Override
    public void showProgress() {
    }

    public void enableIdleHandler(boolean enable) {
    }

    /**
     * Returning false in a subclass skips the idle toggle scheduled from onFinishInflate.
     */
    protected boolean isAutoHidden() {
        return true;
    }

    /**
     * Sign mode keeps secondaryPanel1 hidden whenever the panel is shown.
     */
    protected boolean isSignMode() {
        return false;
    }

    public void stopAnnotation() {
        // Returns to the normal toolbar: clears annotationStarted, hides done, the tray preview,
        // undo/redo, the tool list and the color group, unchecks the laser pointer and shows
        // secondaryPanel1 and the main toolbar. The title comes back only when not recording and
        // not hidden by showTitlePanel. onAnnotationToolsShow(false) is reported only if the tool
        // list was actually open.
        annotationStarted = false;
        doneButton.setVisibility(View.GONE);
        if (titlePanel != null && !isRecStarted() && !titleHidden) {
            titlePanel.setVisibility(View.VISIBLE);
        }

        if (mBtnLaserPoint != null) {
            mBtnLaserPoint.setChecked(false);
        }
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.GONE);
        }
        if (selectedToolIcon != null) {
            selectedToolIcon.setVisibility(View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.VISIBLE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.VISIBLE);
            onMainToolbarVisibilityChanged();
        }
        if (annotationButtonsScroll != null) {
            if (annotationButtonsScroll.getVisibility() != View.GONE) {
                // close it
                annotationButtonsScroll.setVisibility(View.GONE);
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAnnotationToolsShow(false);
                }
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
        // While recording, the callback is told to hide its record indicator now that the normal
        // toolbar is back.
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(false);
        }
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onAnnotationStopped();
        }
    }

    private void showAnnotationBar() {
        // Swaps the main toolbar for the tool list. Opening, the listener notification and hiding
        // the secondary panels run only when the list was not already visible, so repeated calls
        // report onAnnotationToolsShow(true) once. Scrolling to the bottom is posted because the
        // ScrollView has no size until it is laid out after becoming visible.
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }
        if (annotationButtonsScroll != null) {
            if (annotationButtonsScroll.getVisibility() != View.VISIBLE) {
                // open it
                annotationButtonsScroll.setVisibility(View.VISIBLE);
                annotationButtonsScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        annotationButtonsScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAnnotationToolsShow(true);
                }
                if (mSecondaryPanel1 != null) {
                    mSecondaryPanel1.setVisibility(View.GONE);
                }
                if (secondaryPanel2 != null) {
                    secondaryPanel2.setVisibility(View.GONE);
                }
                if (secondaryPanel3 != null) {
                    secondaryPanel3.setVisibility(View.GONE);
                }
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }
    }

    private void applyAnnotationVisibility(boolean show) {
        // show true enters the color picker: secondaryPanel1, the main toolbar and the tool list
        // are hidden and the color group shown; false restores secondaryPanel1 and hides the color
        // group. The main toolbar is hidden in both cases, and while recording the indicator is
        // shown only when the picker is closed.
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }
        if (annotationButtonsScroll != null) {
            if (annotationButtonsScroll.getVisibility() != View.GONE) {
                // close it
                annotationButtonsScroll.setVisibility(View.GONE);
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAnnotationToolsShow(false);
                }
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(!show);
        }
    }

    /**
     * Switches to the annotation tray for the currently selected tool. The selected color and
     * stroke size are updated from the last settings of that tool.
     */
    public void switchToAnnotationTray() {
        final int toolDrawable = getSelectedToolDrawable();
        // getSelectedToolDrawable returns 0 when there is no tool group, no visible tool, or no
        // mapped checked button, and then nothing changes.
        if (toolDrawable == 0) {
            return;
        }
        if (!annotationStarted) {
            // Entering annotation mode the first time shows done, hides the title unless
            // titleHidden is set, and unchecks the laser pointer, which reaches the listener
            // through onCheckedChanged.
            annotationStarted = true;

            doneButton.setVisibility(View.VISIBLE);
            if (titlePanel != null && !titleHidden) {
                titlePanel.setVisibility(View.GONE);
            }

            if (mBtnLaserPoint != null) {
                mBtnLaserPoint.setChecked(false);
            }
        }

        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }
        if (annotationButtonsScroll != null) {
            if (annotationButtonsScroll.getVisibility() != View.GONE) {
                // close it
                annotationButtonsScroll.setVisibility(View.GONE);
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAnnotationToolsShow(false);
                }
            }
        }
        if (colorGroup != null) {
            colorGroup.setVisibility(View.GONE);
        }

        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.VISIBLE);
        }

        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }

        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.VISIBLE);
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.VISIBLE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.VISIBLE);
        }

        if (selectedToolIcon != null) {
            selectedToolIcon.setVisibility(View.VISIBLE);
            selectedToolIcon.setImageResource(toolDrawable);
        }

        if (selectedColorButton != null) {
            // Pen, line, oval and rectangle share the pen color and size, while highlight and
            // arrow have their own, each using its override when non-zero; with penSizeOverride 0
            // and defaultPenSize 3, picking the oval sets size 3. Other tools keep the preview's
            // previous fill and size. The preview is shown only for tools listed in
            // isColorToolActive, and the listener then receives the preview's color and size on
            // every switch.
            if (toolDrawable == R.drawable.annotation_pen || toolDrawable == R.drawable.annotation_line
                    || toolDrawable == R.drawable.annotation_oval
                    || toolDrawable == R.drawable.annotation_rect) {
                selectedColorButton.setFilledColor(defaultPenColor);
                if (penSizeOverride == 0) {
                    selectedColorButton.setStrokeSize(defaultPenSize);
                } else {
                    selectedColorButton.setStrokeSize(penSizeOverride);
                }

            } else if (toolDrawable == R.drawable.annotation_highlight) {
                selectedColorButton.setFilledColor(defaultHighlightColor);
                if (highlightSizeOverride == 0) {
                    selectedColorButton.setStrokeSize(defaultHighlightSize);
                } else {
                    selectedColorButton.setStrokeSize(highlightSizeOverride);
                }
            } else if (toolDrawable == R.drawable.annotation_arrow) {
                selectedColorButton.setFilledColor(defaultArrowColor);
                if (arrowSizeOverride == 0) {
                    selectedColorButton.setStrokeSize(defaultArrowSize);
                } else {
                    selectedColorButton.setStrokeSize(arrowSizeOverride);
                }
            }
            selectedColorButton.setVisibility(isColorToolActive() ? View.VISIBLE : View.GONE);
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onColorPicked(selectedColorButton.getFilledColor());
                mOnActionPanelEventListener.onStrokeSizeChanged(toolDrawable,
                        selectedColorButton.getStrokeSize());
            }
        }

        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }
    }

    /**
     * Hides the page annotation button.
     */
    final void hidePageAnnotation() {
        // Package-private and final, so only classes in this package hide the button;
        // showPageAnnotationButtonEnabled shows it again.
        if (mBtnPageAnnotation != null) {
            mBtnPageAnnotation.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the page annotation button and enables or disables it.
     *
     * @param enable When enable, the button enabled as shown in the screen, else the button
     *               disables to gray out.
     * @param laserpointerAllowed whether the laser pointer button may be shown
     */
    public void showPageAnnotationButtonEnabled(boolean enable, boolean laserpointerAllowed) {
        if (mBtnPageAnnotation != null) {
            // The icon is chosen only when a listener is set; without one the button keeps its
            // current image.
            if (mOnActionPanelEventListener != null) {
                if (mOnActionPanelEventListener.isWebNote()) {
                    // web page editing button
                    mBtnPageAnnotation.setImageResource(R.drawable.note_edit);
                } else {
                    mBtnPageAnnotation.setImageResource(R.drawable.page_annotation);
                }
            }
            mBtnPageAnnotation.setVisibility(View.VISIBLE);
            mBtnPageAnnotation.setEnabled(enable);
        }

        if (mBtnLaserPoint != null) {
            // The laser pointer shows only when allowed and not paused; disallowing also unchecks
            // it, which notifies the listener if it was checked.
            mBtnLaserPoint.setVisibility(laserpointerAllowed && !isRecPause() ? View.VISIBLE
                    : View.GONE);
            if (!laserpointerAllowed) {
                mBtnLaserPoint.setChecked(false);
            }
        }
    }

    private boolean isColorToolActive() {
        // Based on button ids, not drawables; the indicator counts here although
        // switchToAnnotationTray sets no color for it, so its preview shows whatever fill was set
        // last.
        final int toolId = toolGroup != null ? toolGroup.getCheckedRadioButtonId() : 0;
        return (toolId == R.id.annotation_draw) || (toolId == R.id.annotation_highlight)
                || (toolId == R.id.annotation_arrow) || (toolId == R.id.annotation_line)
                || (toolId == R.id.annotation_oval) || (toolId == R.id.annotation_rectangle)
                || (toolId == R.id.annotation_indicator);
    }

    private int getSelectedToolDrawable() {
        // Maps the checked tool button to the drawable the tray shows and that stroke settings are
        // keyed on; 0 when nothing applies, including when no button is checked.
        if (toolGroup == null || !hasVisibleTool()) {
            return 0;
        }
        final int selectedToolId = toolGroup.getCheckedRadioButtonId();
        if (selectedToolId == R.id.annotation_highlight) {
            return R.drawable.annotation_highlight;
        } else if (selectedToolId == R.id.annotation_picture) {
            return R.drawable.annotation_image;
        } else if (selectedToolId == R.id.annotation_arrow) {
            return R.drawable.annotation_arrow;
        } else if (selectedToolId == R.id.annotation_selecttool) {
            return R.drawable.annotation_selecttool;
        } else if (selectedToolId == R.id.annotation_eraser) {
            return R.drawable.annotation_eraser;
        } else if (selectedToolId == R.id.annotation_text) {
            return R.drawable.annotation_text;
        } else if (selectedToolId == R.id.annotation_bubble) {
            return R.drawable.annotation_text_speech_bubble;
        } else if (selectedToolId == R.id.annotation_line) {
            return R.drawable.annotation_line;
        } else if (selectedToolId == R.id.annotation_oval) {
            return R.drawable.annotation_oval;
        } else if (selectedToolId == R.id.annotation_rectangle) {
            return R.drawable.annotation_rect;
        } else if (selectedToolId == R.id.annotation_draw) {
            return R.drawable.annotation_pen;
        } else if (selectedToolId == R.id.annotation_indicator) {
            return R.drawable.annotation_ds_indicator;
        }
        return 0;
    }

    private void onToolPicked(View v) {
        // The button is moved last first, so selectLastActiveTool later treats it as the most
        // recent; the listener then hears the id before the tray is switched.
        moveToLast(toolGroup, v);
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onAnnotationToolSelected(v.getId());
        }
        switchToAnnotationTray();
    }

    private static void moveToLast(RadioGroup radioGroup, View child) {
        // Removing and re-adding puts the child at the end of the group's children; a child
        // already last, or null, is left alone. Example: with children A, B, C, moving A gives B,
        // C, A.
        final int lastIndex = radioGroup.getChildCount() - 1;
        final int index = radioGroup.indexOfChild(child);
        if (child != null && index != lastIndex) {
            radioGroup.removeView(child);
            radioGroup.addView(child);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    public boolean isActionPanelShown() {
        // Relies on primaryPanel having been found in onFinishInflate.
        return primaryPanel.getVisibility() == View.VISIBLE;
    }

    protected void showActionPanel() {
        // Cancels the pending idle toggle before showing, so an explicit show is not undone by it.
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        onActionPanelShown();
    }

    protected void toggleActionPanelState(boolean forceShow) {
        // URL pages always show the panel, and forceShow shows it too. Otherwise nothing happens
        // while annotating; if the tool list is open it is replaced by the tray, and only when it
        // is not does the panel flip between shown and hidden.
        if (mOnActionPanelEventListener != null && mOnActionPanelEventListener.isUrlPage()) {
            // Url page
            onActionPanelShown();
            return;
        }
        if (forceShow) {
            onActionPanelShown();
        } else {
            if (annotationStarted) {
                return;
            }
            // Visibility is read before tryShowAnnotationBar may change the panels, so the flip
            // uses the state on screen before this call.
            boolean visible = isActionPanelShown();
            if (!tryShowAnnotationBar(false)) {
                if (visible) {
                    onActionPanelHidden();
                } else {
                    onActionPanelShown();
                }
            }
        }
    }

    private boolean tryShowAnnotationBar(boolean forceShow) {
        // forceShow true attempts the tray switch even with the list closed; the return value
        // tells the caller whether the switch was attempted.
        if (forceShow || isAnnotationBarShown()) {
            switchToAnnotationTray();
            return true;
        }
        return false;
    }

    /**
     * Called after each main toolbar visibility change made here; empty in this class.
     */
    protected void onMainToolbarVisibilityChanged() {
    }

    protected void onActionPanelShown() {
        // Anonymous signing leaves the main toolbar as it is. secondaryPanel2 is visible only
        // while annotating, secondaryPanel1 is hidden in sign mode, and the pending idle message
        // is not cancelled here.
        if (mMainToolbar != null && !AnnotationDataMgr.getInstance().isAnonymousSign()) {
            mMainToolbar.setVisibility(View.VISIBLE);
            onMainToolbarVisibilityChanged();
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(isSignMode() ? View.GONE : View.VISIBLE);
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(annotationStarted ? View.VISIBLE : View.GONE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.VISIBLE);
        }

        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(false);
        }
    }

    protected void onActionPanelHidden() {
        // Hides every panel and cancels the idle toggle; while recording, the callback is asked to
        // show its record indicator.
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.GONE);
        }
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.GONE);
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.GONE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.GONE);
        }

        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }
    }

    protected
    Handler mIdleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ON_IDLE) {
                toggleActionPanelState(false);
                mIdleHandler.removeMessages(MSG_ON_IDLE);
            }
        }
    };

    public void setUndoEnabled(boolean enabled) {
        if (btnUndo != null) {
            btnUndo.setEnabled(enabled);
        }
    }

    public void setRedoEnabled(boolean enabled) {
        if (btnRedo != null) {
            btnRedo.setEnabled(enabled);
        }
    }

    /**
     * Set the annotation style to the specified one
     *
     * @param drawStyle the new {@link ShapeDrawStyle} need to set
     */
    public void setShapeDrawTool(ShapeDrawStyle drawStyle) {
        // indexOfValue compares by identity, which suits enum constants; each style is stored
        // under one button id, so the lookup yields that id, and styles with no entry give -1 and
        // are ignored. Starting with matchSharedData false keeps onAnnotationStarted from firing.
        final int keyIndex = mAnnotationBtnIdShapeDrawStyleMap.indexOfValue(drawStyle);
        if (keyIndex != -1) {
            annotationStartWithTool(mAnnotationBtnIdShapeDrawStyleMap.keyAt(keyIndex), false);
        }
    }

    private boolean hasVisibleTool() {
        // Only View.VISIBLE counts; INVISIBLE and GONE both count as hidden. Button visibility is
        // set by selectLastActiveTool and applyActiveTools.
        if (toolGroup == null) {
            return false;
        }
        int childCount = toolGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View toolButton = toolGroup.getChildAt(i);
            if (toolButton.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    public void showRecordAlert(CharSequence alert) {
        // Does nothing once the user closed an alert during this recording or when the layout has
        // no alert panel; otherwise shows the panel and replaces its text.
        if (!recordAlertEnabled) {
            return;
        }
        if (recordAlertPanel == null) {
            return;
        }
        if (recordAlertPanel.getVisibility() == View.GONE) {
            recordAlertPanel.setVisibility(View.VISIBLE);
        }
        if (txtRecordAlert != null) {
            txtRecordAlert.setText(alert);
        }
    }

    /**
     * Sets the visibility of {@link #btnAnnotationMore}.
     *
     * @param visible {@code true} if it should be visible; {@code false} otherwise.
     */
    public void setAnnotationMoreButtonVisibility(boolean visible) {
        annotationMoreVisible = visible;
        if (btnAnnotationMore != null) {
            btnAnnotationMore.setVisibility(annotationMoreVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reset show default active tools
     */
    public void resetDefaultActiveTools() {
        // Takes the presenter's default list and runs it through the current mask, which removes
        // filtered entries from that list.
        setActiveTools(presenter.getActiveTools());
    }

    protected void showTitlePanel(boolean hidden, boolean visible) {
        // The two flags are independent: visible sets the panel now, hidden decides whether later
        // annotation transitions may change it.
        if (titlePanel != null) {
            titlePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        titleHidden = hidden;
    }

    public boolean isLastActiveImage() {
        return lastActiveImage;
    }

    /**
     * setChanged must come first, because notifyObservers skips the observers when the changed
     * flag is not set; the stroke size is passed boxed as the update argument.
     */
    final class StyleObservable extends Observable {
        public void notifyStrokeChanged(int i) {
            setChanged();
            notifyObservers(Integer.valueOf(i));
        }
    }
}
