/*
 * Drives a to-do list view from a MyTodoListInteractor, keeping only items of type "old_todo", and
 * forwards complete and flag actions to per-item interactors. initialize creates the interactor
 * and registers on the event bus. onViewCreate inits the interactor and loads the list. cleanup
 * unregisters and drops the interactor, after which processEvent ignores events. Clicking an item
 * and closing its detail post ActionEvents 108 and 109, and closing the detail also reloads. Event
 * 171 reloads while dropping the item whose id and binder id it carries. Reordering does nothing
 * and canWrite always returns false.
 */
package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.List;

public class MyTodoListPresenterImpl extends MvpPresenterBase<TodoListView, UserBinder> implements TodoListPresenter {
	private final static String TAG = MyTodoListPresenterImpl.class.getSimpleName();

	private MyTodoListInteractor interactor;

	/**
	 * Package-private so a subclass in this package can supply another interactor; called once per
	 * BinderTodo complete or flag action.
	 */
	TodoProfileInteractor createTodoProfileInteractor() {
		return new TodoProfileInteractorImpl();
	}
	
	@Override
    public void initialize(UserBinder userBinder) {
		interactor = new MyTodoListInteractorImpl();
		BusProvider.getInstance().register(this);
    }
	
	/**
	 * Passing null for both ids gives a plain reload with no item excluded.
	 */
	private void reloadTodoList(final String sourceId, final String binderId) {
		showProgress();
		final MyTodoListPresenterImpl presenter = this;
		interactor.retrieveTodoList(new Interactor.Callback<List<AbsTodo>>() {

			@Override
			public void onCompleted(List<AbsTodo> response) {
				Log.i(TAG, "onCompleted called with: response = {}", response);

				// Filters the returned list in place, so it must support Iterator.remove. Example:
				// with A (old_todo), B (another type) and C (old_todo, matching sourceId and
				// binderId), C goes by the first test, B by the second, and only A is shown. A
				// matching item is dropped whatever its type.
				Iterator<AbsTodo> iter = response.iterator();
				while (iter.hasNext()) {
					AbsTodo todo = iter.next();
					if (!TextUtils.isEmpty(sourceId) && !TextUtils.isEmpty(binderId) && TextUtils.equals(todo.getId(), sourceId)
							&& TextUtils.equals(todo.getBinderId(), binderId)) {
						iter.remove();
					} else if (!todo.getType().equals("old_todo")) {
						iter.remove();
					}
				}

				presenter.hideProgress();
				// The load is asynchronous and the view may have been detached, so the list is
				// only shown if it is still attached.
				if (presenter.mView != null) {
					presenter.mView.showTodoList(response);
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
				presenter.hideProgress();
				presenter.showError(message);
			}
		});
	}

	@Override
	public void onViewCreate(TodoListView view) {
		super.onViewCreate(view);
		// The interactor is initialized here rather than in initialize, right before the first
		// load needs it.
		interactor.init();
		reloadTodoList(null, null);
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
		BusProvider.getInstance().unregister(this);
		
		// Nulling lets processEvent drop any event that arrives after cleanup.
		interactor = null;
	}

    @Override
    public void reorderTodo(AbsTodo target, AbsTodo to) {
        // To-do list doesn't support reorder operation
    }

	@Override
	public void completeTodo(AbsTodo todo, boolean isCompleted) {
		Log.i(TAG, "completeTodo called with: binderTodo = {}, isCompleted = {}", todo, isCompleted);
		if (mView != null) {
			mView.showProgress();
		}

		if (todo instanceof BinderTodo) {
			TodoProfileInteractor todoProfileInteractor = createTodoProfileInteractor();
			todoProfileInteractor.init((BinderTodo) todo, null);
			todoProfileInteractor.markCompleted(isCompleted, getCallbackWithHideProgressOnly(Void.class, TAG));
		} else if (todo instanceof BinderFlow) {
			final BinderFlowInteractor flowInteractor = new BinderFlowInteractorImpl();
			flowInteractor.init((BinderFlow) todo, null, null, null, null);
			flowInteractor.setCompleted(isCompleted, getCallbackWithHideProgressOnly(Void.class, TAG));
		} else if (mView != null) {
			mView.hideProgress();
		}

	}

	@Override
	public void flagTodo(AbsTodo todo, boolean isFlag) {
		Log.i(TAG, "flagTodo called with: binderTodo = {}, isFlag = {}", todo, isFlag);
		if (mView != null) {
			mView.showProgress();
		}

		if (todo instanceof BinderTodo) {
			TodoProfileInteractor todoProfileInteractor = createTodoProfileInteractor();
			todoProfileInteractor.init((BinderTodo) todo, null);
			todoProfileInteractor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
		} else if (todo instanceof BinderFlow) {
			final BinderFlowInteractor flowInteractor = new BinderFlowInteractorImpl();
			flowInteractor.init((BinderFlow) todo, null, null, null, null);
			flowInteractor.setFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
		} else if (mView != null) {
			mView.hideProgress();
		}
	}
	
	@Override
    public boolean canWrite() {
	    return false;
    }

    @Override
    public void onTodoClicked(AbsTodo todo) {
        ActionEvent event = new ActionEvent(108);
        event.setTag(todo);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 1);
        event.setArguments(bundle);
        BusProvider.getInstance().post(event);

		if (mView != null) {
			mView.openTodoDetail(todo);
		}
    }

	@Override
	public void onTodoDetailClosed() {
		ActionEvent event = new ActionEvent(109);
		Bundle bundle = new Bundle();
		bundle.putInt("arg_start_from_tag", 1);
		event.setArguments(bundle);
		BusProvider.getInstance().post(event);
		// Reloaded after the detail closes so changes made there show in the list.
		reloadTodoList(null, null);
	}

	@Subscribe
	public void processEvent(ActionEvent e) {
		if (interactor == null || e == null) {
			return;
		}

		switch (e.getId()) {
			case 171:
				if (interactor instanceof BinderTodoListInteractor) {
					break;
				}

				// The event must carry arguments. If either id is missing or empty, the reload
				// excludes nothing.
				Bundle bundle = e.getArguments();
				String sourceId = bundle.getString("ItemId");
				String binderId = bundle.getString("BinderId");

				reloadTodoList(sourceId, binderId);
				break;
		}
	}
}
