package com.belrazo.binder.ui.annotation.model;

import android.graphics.RectF;

import com.annotation.svg.SvgElement;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.pageview.annotation.widget.ColorPanel;

import java.util.HashMap;
import java.util.Map;

/**
 * The state that the annotation and signing screens share: the sign stage (0 none, 1 preparing
 * fields, 2 signing, 3 view only, 4 anonymous), signers by field, labels, scale and the drawable
 * part of the page.
 */
public class AnnotationDataMgr {
    private static final AnnotationDataMgr sInstance = new AnnotationDataMgr();

    /** The annotation colours of the tool panels. */
    public static final int[] COLORS = ColorPanel.MXCOLORS;

    private int signStage;
    private UserObject assignee;
    private String assigneeEmail;
    private UserObject currentSignee;
    private final Map<String, UserObject> signees = new HashMap<>();
    private final Map<String, Boolean> localSignStatus = new HashMap<>();
    private RectF drawableRectF;
    private float scale = 1f;
    private float density = 1f;
    private String labelText;
    private String labelDate;
    private String labelSignature;
    private String labelInitials;
    private float labelFontSize;
    private String mySignaturePath;
    private String myInitialPath;
    private String anonymousTmpSvgPath;
    private boolean anonymousSign;
    private String signId;
    private String checkEmptyPath;
    private String checkCheckedPath;
    private SvgElement currentElement;

    public static AnnotationDataMgr getInstance() {
        return sInstance;
    }

    public int getSignStage() {
        return signStage;
    }

    public void setSignStage(int signStage) {
        this.signStage = signStage;
    }

    public UserObject getAssignee() {
        return assignee;
    }

    public void setAssignee(UserObject assignee) {
        this.assignee = assignee;
    }

    public String getAssigneeEmail() {
        return assigneeEmail;
    }

    public void setAssigneeEnail(String email) {
        this.assigneeEmail = email;
    }

    public UserObject getCurrentSignee() {
        return currentSignee;
    }

    public void setCurrentSignee(UserObject currentSignee) {
        this.currentSignee = currentSignee;
    }

    public UserObject getSignee(String elementId) {
        return signees.get(elementId);
    }

    public void setSignee(String elementId, UserObject signee) {
        signees.put(elementId, signee);
    }

    public boolean isLocalSignStatus(String elementId) {
        Boolean signed = localSignStatus.get(elementId);
        return signed != null && signed;
    }

    public void setLocalSignStatus(String elementId, boolean signed) {
        localSignStatus.put(elementId, signed);
    }

    public void resetSignStatus() {
        localSignStatus.clear();
    }

    public RectF getDrawableRectF() {
        return drawableRectF;
    }

    public void setDrawableRectF(RectF drawableRectF) {
        this.drawableRectF = drawableRectF;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public String getLabelDate() {
        return labelDate;
    }

    public void setLabelDate(String labelDate) {
        this.labelDate = labelDate;
    }

    public String getLabelSignature() {
        return labelSignature;
    }

    public void setLabelSignature(String labelSignature) {
        this.labelSignature = labelSignature;
    }

    public String getLabelInitials() {
        return labelInitials;
    }

    public void setLabelInitials(String labelInitials) {
        this.labelInitials = labelInitials;
    }

    public float getLabelFontSize() {
        return labelFontSize;
    }

    public void setLabelFontSize(float labelFontSize) {
        this.labelFontSize = labelFontSize;
    }

    public String getMySignaturePath() {
        return mySignaturePath;
    }

    public void setMySignaturePath(String mySignaturePath) {
        this.mySignaturePath = mySignaturePath;
    }

    public String getMyInitialPath() {
        return myInitialPath;
    }

    public void setMyInitialPath(String myInitialPath) {
        this.myInitialPath = myInitialPath;
    }

    public String getAnonymousTmpSvgPath() {
        return anonymousTmpSvgPath;
    }

    public void setAnonymousTmpSvgPath(String anonymousTmpSvgPath) {
        this.anonymousTmpSvgPath = anonymousTmpSvgPath;
    }

    public boolean isAnonymousSign() {
        return anonymousSign;
    }

    public void setAnonymousSign(boolean anonymousSign) {
        this.anonymousSign = anonymousSign;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public String getCheckEmptyPath() {
        return checkEmptyPath;
    }

    public void setCheckEmptyPath(String checkEmptyPath) {
        this.checkEmptyPath = checkEmptyPath;
    }

    public String getCheckCheckedPath() {
        return checkCheckedPath;
    }

    public void setCheckCheckedPath(String checkCheckedPath) {
        this.checkCheckedPath = checkCheckedPath;
    }

    public void setCurrentElement(SvgElement currentElement) {
        this.currentElement = currentElement;
    }
}
