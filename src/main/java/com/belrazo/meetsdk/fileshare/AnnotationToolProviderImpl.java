/*
 * Keeps the current annotation tool, pen size, pen color and undo/redo flags, and passes each
 * change on to two optional listeners: the one given to init and the one set through
 * setOnToolsEventListener. Setters write the field first and then notify, so a listener that reads
 * back getTool, getStrokeSize, getColor, canUndo or canRedo sees the new value. Element actions
 * such as adding an image or deleting the selection hold no state; they only forward to the init
 * listener and do nothing when none is set. Undo and redo are gated by the stored flags and run
 * through the shared UndoRedoManager instance.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.meetsdk.AnnotationToolProvider;

public class AnnotationToolProviderImpl implements MxAnnotationToolProvider {

    /**
     * Starts at None, with size 0 and color 0, until a setter runs; these fields are read back
     * through the getters and by notifyToolChanged.
     */
    private MxAnnotationType                  annotationType    = MxAnnotationType.None;
    private int                               strokeSize        = 0;
    private int                               color             = 0;
    private boolean                           undoEnabled       = false;
    private boolean                           redoEnabled       = false;
    /**
     * Set by init and cleared by cleanup; every forwarded element action and the location lookup
     * go only to this listener.
     */
    private OnMxToolEventListener             mxToolEventListener = null;
    /**
     * Set by setOnToolsEventListener and also cleared by cleanup, so after cleanup it must be set
     * again to keep receiving tool, undo and redo changes.
     */
    private AnnotationToolProvider.OnToolsEventListener toolsEventListener = null;

    @Override
    public MxAnnotationType getTool() {
        return annotationType;
    }

    @Override
    public int getStrokeSize() {
        return strokeSize;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setUndoEnable(boolean enable) {
        undoEnabled = enable;
        // This listener gets the specific flag, while the init listener below is passed only this
        // provider, from which canUndo and canRedo give both flags.
        if(toolsEventListener != null) {
            toolsEventListener.onToolUndoChanged(this, enable);
        }
        if(mxToolEventListener != null) {
            mxToolEventListener.onToolUndoRedoChanged(this);
        }
    }

    @Override
    public void setRedoEnable(boolean enable) {
        redoEnabled = enable;
        if(toolsEventListener != null) {
            toolsEventListener.onToolRedoChanged(this, enable);
        }
        if(mxToolEventListener != null) {
            mxToolEventListener.onToolUndoRedoChanged(this);
        }
    }

    @Override
    public void addImage(String filepath) {
        if(mxToolEventListener != null) {
            mxToolEventListener.onTooImageAdded(filepath);
        }
    }

    @Override
    public void saveSignature() {
        if(mxToolEventListener != null) {
            mxToolEventListener.onSaveSignature();
        }
    }

    @Override
    public void saveAudioBubble(BubbleTagData data) {
        if (mxToolEventListener != null) {
            mxToolEventListener.onSaveAudioBubble(data);
        }
    }

    @Override
    public void getLocationOnScreen(int[] location) {
        // With no listener set, the caller's array is left exactly as it was passed in.
        if(mxToolEventListener != null) {
            mxToolEventListener.getLocationOnScreen(location);
        }
    }

    @Override
    public void bringSelectedElementToFront() {
        if(mxToolEventListener != null) {
            mxToolEventListener.onBringSelectedElementToFront();
        }
    }

    @Override
    public void editSelectedElement() {
        if(mxToolEventListener != null) {
            mxToolEventListener.onEditSelectedElement();
        }
    }

    @Override
    public void deleteSelectedElement() {
        if(mxToolEventListener != null) {
            mxToolEventListener.onDeleteSelectedElement();
        }
    }

    @Override
    public void doneSelectedElement() {
        if(mxToolEventListener != null) {
            mxToolEventListener.onDoneSelectedElement();
        }
    }

    @Override
    public void init(OnMxToolEventListener listener) {
        mxToolEventListener = listener;
    }

    @Override
    public void cleanup() {
        // Both listeners are dropped, so until init and setOnToolsEventListener are called again,
        // setters only update fields and forwarded actions do nothing.
        mxToolEventListener = null;
        toolsEventListener = null;
    }

    @Override
    public void setAnnotationType(MxAnnotationType type) {
        annotationType = type;
        //update ui
        notifyToolChanged();
    }

    ///////////////////////////////////////////////////////////////////////////
    // AnnotationToolProvider
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void setOnToolsEventListener(AnnotationToolProvider.OnToolsEventListener listener) {
        toolsEventListener = listener;
    }

    @Override
    public void setToolType(AnnotationToolProvider.AnnotationToolType type) {
        // The conversion is done by MxAnnotationType.fromToolType, then routed through
        // setAnnotationType so both listeners hear of the change.
        setAnnotationType(MxAnnotationType.fromToolType(type));
    }

    @Override
    public void setPenSize(int size) {
        strokeSize = size;
        //update ui
        notifyToolChanged();
    }

    @Override
    public void setPenColor(int annotationColor) {
        color = annotationColor;
        //update ui
        notifyToolChanged();
    }

    @Override
    public boolean canUndo() {
        return undoEnabled;
    }

    @Override
    public boolean canRedo() {
        return redoEnabled;
    }

    @Override
    public boolean redo() {
        // Returns false without touching UndoRedoManager when the flag is off; the flags are not
        // changed here and move only when setUndoEnable or setRedoEnable is called.
        if(!canRedo()) {
            return false;
        }

        UndoRedoManager.getInstance().redo();
        return true;
    }

    @Override
    public boolean undo() {
        // Same gate as redo, using the flag last set through setUndoEnable.
        if(!canUndo()) {
            return false;
        }

        UndoRedoManager.getInstance().undo();
        return true;
    }

    /**
     * Called after any change of tool, pen size or pen color; both listeners are sent the current
     * tool type, even when only the size or the color moved.
     */
    private void notifyToolChanged() {
        if(mxToolEventListener != null) {
            mxToolEventListener.onToolChanged(this, annotationType);
        }

        if (toolsEventListener != null) {
            // A value with no case below is reported as None; annotationType must not be null
            // here, because switching on a null enum throws NullPointerException.
            AnnotationToolProvider.AnnotationToolType toolType = AnnotationToolProvider.AnnotationToolType.None;
            switch(annotationType) {
                case None:
                    toolType = AnnotationToolProvider.AnnotationToolType.None;
                    break;
                case Handwriting:
                    toolType = AnnotationToolProvider.AnnotationToolType.Handwriting;
                    break;
                case Highlight:
                    toolType = AnnotationToolProvider.AnnotationToolType.Highlight;
                    break;
                case Arrow:
                    toolType = AnnotationToolProvider.AnnotationToolType.Arrow;
                    break;
                case Line:
                    toolType = AnnotationToolProvider.AnnotationToolType.Line;
                    break;
                case RoundRect:
                    toolType = AnnotationToolProvider.AnnotationToolType.RoundRect;
                    break;
                case Eraser:
                    toolType = AnnotationToolProvider.AnnotationToolType.Eraser;
                    break;
                case LaserPointer:
                    toolType = AnnotationToolProvider.AnnotationToolType.LaserPointer;
                    break;
            }

            toolsEventListener.onToolTypeChanged(this, toolType);
        }
    }
}
