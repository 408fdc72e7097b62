package com.belrazo.binder.ui.annotation.pageview.undo;

import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The undo and redo stacks of the page being annotated. Layers check mIsUndoRedoAction so that
 * replaying an action does not push a new one.
 */
public class UndoRedoManager {
    private static final UndoRedoManager sInstance = new UndoRedoManager();

    public boolean mIsUndoRedoAction = false;
    private final Deque<UndoableAction> undoStack = new ArrayDeque<>();
    private final Deque<UndoableAction> redoStack = new ArrayDeque<>();
    private IPageControl pageControl;

    public static UndoRedoManager getInstance() {
        return sInstance;
    }

    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
        notifyState();
    }

    public void pushUndo(UndoableAction action) {
        undoStack.push(action);
        redoStack.clear();
        notifyState();
    }

    public UndoableAction getLastUndo() {
        return undoStack.peek();
    }

    public UndoableAction getLastRedo() {
        return redoStack.peek();
    }

    public void undo() {
        UndoableAction action = undoStack.poll();
        if (action != null) {
            mIsUndoRedoAction = true;
            action.undo();
            redoStack.push(action);
        }
        mIsUndoRedoAction = false;
        notifyState();
    }

    public void redo() {
        UndoableAction action = redoStack.poll();
        if (action != null) {
            mIsUndoRedoAction = true;
            action.redo();
            undoStack.push(action);
        }
        mIsUndoRedoAction = false;
        notifyState();
    }

    /** The model gave a new element an id of its own: later undos use it. */
    public void idMap(String oldId, String newId) {
        for (UndoableAction action : undoStack) {
            action.idMap(oldId, newId);
        }
        for (UndoableAction action : redoStack) {
            action.idMap(oldId, newId);
        }
    }

    public void reset() {
        undoStack.clear();
        redoStack.clear();
        mIsUndoRedoAction = false;
        notifyState();
    }

    private void notifyState() {
        if (pageControl != null) {
            pageControl.setUndoEnabled(!undoStack.isEmpty());
            pageControl.setRedoEnabled(!redoStack.isEmpty());
        }
    }
}
