package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.AnnotationToolProvider;

public interface MxAnnotationToolProvider extends AnnotationToolProvider {

    enum MxAnnotationType {
        None, Handwriting, Highlight, Line, RoundRect, Arrow, Eraser, LaserPointer, Ellipse, Select, Text,
        Image, Signature, AudioBubble, VoiceTag, UserPointer;

        public static MxAnnotationType fromToolType(AnnotationToolType type) {
            return type == null ? None : valueOf(type.name());
        }
    }

    interface OnMxToolEventListener {
        void onToolChanged(MxAnnotationToolProvider toolProvider, MxAnnotationType annotationType);

        void onToolUndoRedoChanged(MxAnnotationToolProvider toolProvider);

        void onTooImageAdded(String filepath);

        void onSaveSignature();

        void onSaveAudioBubble(BubbleTagData data);

        void getLocationOnScreen(int[] location);

        void onBringSelectedElementToFront();

        void onEditSelectedElement();

        void onDeleteSelectedElement();

        void onDoneSelectedElement();
    }

    void init(OnMxToolEventListener listener);

    void cleanup();

    MxAnnotationType getTool();

    void setAnnotationType(MxAnnotationType type);

    int getStrokeSize();

    int getColor();

    void setUndoEnable(boolean enable);

    void setRedoEnable(boolean enable);

    void addImage(String filepath);

    void saveSignature();

    void saveAudioBubble(BubbleTagData data);

    void getLocationOnScreen(int[] location);

    void bringSelectedElementToFront();

    void editSelectedElement();

    void deleteSelectedElement();

    void doneSelectedElement();
}
