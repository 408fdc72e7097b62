/*
 * Runs delete, copy and move requests for the current to-do through the binder interactor and
 * shows progress while each request runs. copyOrMoveTo records whether a move was chosen and asks
 * the view to pick a target binder. An ActionEvent with id 192, carrying the chosen UserBinder,
 * then reaches processEvent, which copies the to-do to that binder. For a move, it deletes the
 * original only after the copy succeeds. The isMove field is the only state shared between these
 * two steps, so copyOrMoveTo has to run before the event arrives.
 */
package com.belrazo.binder.ui.flow.puretodo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

public class PureTodoDetailsPresenterImpl extends AbsFlowDetailsPresenter<PureTodoDetailsView, BinderTodo> {
    final static String logTag2 = "PureTodoDetailsPresenterImpl";

    /**
     * Set by copyOrMoveTo and read in the copy callback; it defaults to false, so an event with no
     * earlier call performs a copy.
     */
    boolean isMove;

    public void deletePureTodo() {
        // Without an interactor nothing happens and no progress is shown.
        if(mBinderInteractor != null) {
            showProgress();
            // Progress is hidden on both success and failure; a delete error is only logged, not
            // shown to the user.
            mBinderInteractor.deleteTodo(mBinderFlow, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag2, "deletePureTodo errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    public void copyOrMoveTo(boolean isMove) {
        Log.i(logTag2, "copyOrMoveTo: isMove={}", isMove);
        this.isMove = isMove;
        if (mView != null) {
            mView.selectTargetBinder(isMove);
        }
    }

    @Subscribe
    public void processEvent(ActionEvent event) {
        // Only id 192 is handled; events with other ids are ignored.
        switch (event.getId()) {
            case 192:
                showProgress();
                // The event source must be a UserBinder, or the cast throws ClassCastException.
                UserBinder targetBinder = (UserBinder) event.getSource();
                Log.i(logTag2, "ACTION_BINDER_PURE_TODO_COPY_MOVE: targetBinder={}", targetBinder);
                if (mBinderInteractor != null) {
                    mBinderInteractor.copyTodo(mBinderFlow, targetBinder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(logTag2, "copyTodo: success");
                            // A move is a copy followed by deleting the original, and the delete
                            // starts only after the copy succeeds. A failed copy leaves the
                            // original untouched. A failed delete after a good copy leaves the
                            // to-do in both binders and shows the error message.
                            if (isMove) {
                                mBinderInteractor.deleteTodo(mBinderFlow, new Interactor.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {
                                        Log.i(logTag2, "deletePureTodo onCompleted called with: response = {}", response);
                                        hideProgress();
                                        if(mView != null) {
                                            mView.showMoveSuccessMessage();
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(logTag2, "deletePureTodo errorCode = {}, message = {}", errorCode, message);
                                        hideProgress();
                                        showError(message);
                                    }
                                });
                            } else {
                                hideProgress();
                                if(mView != null) {
                                    mView.showCopySuccessMessage();
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(logTag2, "copyTodo: errorCode = {}, message = {}", errorCode, message);
                            // Progress is hidden before the error is shown, the same order used on
                            // the delete path.
                            hideProgress();
                            showError(message);
                        }
                    });
                }
                break;
        }
    }
}
