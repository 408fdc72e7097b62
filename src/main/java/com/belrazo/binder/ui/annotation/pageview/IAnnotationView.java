package com.belrazo.binder.ui.annotation.pageview;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import java.io.InputStream;
import java.util.List;

/**
 * A page with its annotations: the background, the saved elements and the tools.
 */
public interface IAnnotationView {
    void setPrimary(boolean isPrimary);

    void mapPoint(float[] points, boolean is2Display);

    int[] getBitmapSizeForPDFRender();

    void setPageSize(float width, float height);

    void setColor(int color);

    void showBackground(String filePath);

    void showBackground(String filePath, int rotation, boolean isGif, boolean hd);

    void showBackground(InputStream inputStream);

    void showBackground(Bitmap bitmap);

    void showBackground(Bitmap bitmap, boolean resetBase);

    void showBackground(Bitmap bitmap, int rotation, boolean resetBase);

    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle);

    void setFillColor(Integer color);

    void startAnnotationWithShapeDrawTool(ShapeDrawStyle tool);

    void stopAnnotation(boolean commitChanges);

    void bringSelectedElementToFront();

    void setStrokeColor(Integer color);

    void setFontSize(float fontSize);

    void deleteSelectedElement();

    void doneSelectedElement();

    void doneSelectedElement(Interactor.Callback<Void> callback);

    void setPageControl(IPageControl pageControl);

    void setModelCallback(ModelCallback callback);

    void undo();

    void redo();

    void addImage(String imagePath);

    void onSignatureSaved(String filePath);

    void onAudioBubbleSaved(BubbleTagData bubbleTagData);

    void setTextTagData(TextTagData textTagData);

    void doneEditText();

    boolean isScaled();

    void setStrokeWidth(float strokeWidth);

    void idMap(String oldId, String newId);

    void addSignField(int type, int width, int height);

    void addSvg(String uniqueId, int svgType, String svgStr);

    void deleteSvg(String uniqueId);

    String getCurrentElementId();

    void loadResourceForElement(String id);

    void resetSuppMatrix();

    void invalidateSvgLayer();

    void showPositionComments(List<BinderPositionComment> list);

    void showCreatePositionComment(float x, float y);

    /** Told each point that the eraser passes over, in page coordinates. */
    interface EraseCallback {
        void onPointErased(float x, float y);
    }

    /** Told the page-to-view matrix when it changes. */
    interface MatrixChangedCallback {
        void onMatrixChanged(Matrix matrix);
    }
}
