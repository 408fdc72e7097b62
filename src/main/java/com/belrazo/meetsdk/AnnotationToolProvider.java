package com.belrazo.meetsdk;

public interface AnnotationToolProvider {

    enum AnnotationToolType {
        None, Handwriting, Highlight, Arrow, Line, RoundRect, Eraser, LaserPointer
    }

    interface OnToolsEventListener {
        void onToolTypeChanged(AnnotationToolProvider provider, AnnotationToolType type);

        void onToolUndoChanged(AnnotationToolProvider provider, boolean enabled);

        void onToolRedoChanged(AnnotationToolProvider provider, boolean enabled);
    }

    void setOnToolsEventListener(OnToolsEventListener listener);

    void setToolType(AnnotationToolType type);

    void setPenSize(int size);

    void setPenColor(int color);

    boolean canUndo();

    boolean canRedo();

    boolean undo();

    boolean redo();
}
