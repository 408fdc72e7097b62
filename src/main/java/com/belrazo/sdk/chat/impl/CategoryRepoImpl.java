/*
 * Adapts the user-category interactor to the SDK's category repository. Each call gets an
 * interactor from InteractorFactory, hands the request on, and turns the interactor's asynchronous
 * callback into ApiCallback or repository-listener calls. Results arrive as UserCategory entities
 * and are wrapped one by one in CategoryImpl. Interactor error codes are mapped to SDK codes
 * before they reach the caller. The class keeps no state of its own, so any ongoing subscription
 * lives in the interactor.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CategoryRepoImpl implements CategoryRepo {
	private static final String TAG = CategoryRepoImpl.class.getSimpleName();

	public CategoryRepoImpl() {
	}

	@Override
	public List<Category> getList() {
		// No synchronous list is available; callers must use fetchCategories, which delivers the
		// list asynchronously through its callback.
		throw new UnsupportedOperationException("Use API fetchCategories() instead.");
	}

	@Override
	public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Category> listener) {
		Log.i(TAG, "setOnChangedListener() called with listener = {}", listener);
		if (listener != null) {
			// A non-null listener is attached through init with a callback that forwards created,
			// updated and deleted batches. A null listener takes the else branch instead, which is
			// also how cleanup() detaches.
			InteractorFactory.getInstance().makeUserCategoriesInteractor().init(new UserCategoriesInteractor.OnUserCategoryCallback() {
				@Override
				public void onUserCategoriesCreated(List<UserCategory> categories) {
					Log.i(TAG, "CategoryEventListener onCategoriesCreated()");
					List<Category> newCategories = new ArrayList<Category>();
					// A null list from the interactor becomes an empty list, so the listener never
					// receives null. The updated and deleted handlers below do the same.
					if (categories != null) {
						for (UserCategory uc : categories) {
							newCategories.add(new CategoryImpl(uc));
						}
					}
					listener.onCreated(newCategories);
				}

				@Override
				public void onUserCategoriesUpdated(List<UserCategory> categories) {
					Log.i(TAG, "CategoryEventListener onCategoriesUpdated()");
					List<Category> newCategories = new ArrayList<Category>();
					if (categories != null) {
						for (UserCategory uc : categories) {
							newCategories.add(new CategoryImpl(uc));
						}
					}
					listener.onUpdated(newCategories);
				}

				@Override
				public void onUserCategoriesDeleted(List<UserCategory> categories) {
					Log.i(TAG, "CategoryEventListener onCategoriesDeleted()");
					List<Category> newCategories = new ArrayList<Category>();
					if (categories != null) {
						for (UserCategory uc : categories) {
							newCategories.add(new CategoryImpl(uc));
						}
					}
					listener.onDeleted(newCategories);
				}
			});
		} else {
			InteractorFactory.getInstance().makeUserCategoriesInteractor().cleanup();
		}
	}

	@Override
	public void deleteCategory(Category category, final ApiCallback<Void> callback) {
		Log.i(TAG, "deleteCategory() called with category = {}, callback = {}", category.getName(), callback);
		// The category must be a CategoryImpl produced by this repository, or the cast throws
		// ClassCastException. A null category already fails one line earlier at getName().
		UserCategory uc = ((CategoryImpl) category).getUserCategory();
		InteractorFactory.getInstance().makeUserCategoriesInteractor().deleteCategory(uc, new Interactor.Callback() {
			@Override
			public void onCompleted(Object result) {
				Log.i(TAG, "deleteCategory() success.");
				// Success carries no value; whatever result the interactor passes is ignored.
				callback.onCompleted(null);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Log.e(TAG, "deleteCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
				// The interactor code is converted first, and the message is then derived from the
				// converted SDK code. The interactor's own errorMsg is only logged.
				int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
				String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
				callback.onError(errCode, errorMessage);
			}

		});
	}

	@Override
	public void fetchCategories(final ApiCallback<List<Category>> callback) {
		Log.i(TAG, "getCategories() called");
		// A fresh list is made on each call and filled inside the callback before it is handed to
		// the caller.
		final List<Category> categories = new ArrayList<Category>();
		InteractorFactory.getInstance().makeUserCategoriesInteractor().subscribeCategories(new Interactor.Callback() {
			@Override
			public void onCompleted(Object result) {
				// The result is cast unchecked to a list of UserCategory; a null result yields an
				// empty list rather than null.
				List<UserCategory> ucs = (List<UserCategory>) result;
				Log.i(TAG, "getCategories() success");
				List<Category> newCategories = new ArrayList<Category>();
				if (ucs != null) {
					for (UserCategory uc : ucs) {
						newCategories.add(new CategoryImpl(uc));
					}
				}
				categories.addAll(newCategories);

				callback.onCompleted(categories);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Log.e(TAG, "getCategories() failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
				int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
				String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
				callback.onError(errCode, errorMessage);
			}
		});

	}

	@Override
	public void cleanup() {
		// The interactor's cleanup runs first. setOnChangedListener(null) then takes its
		// listener-removal branch, which also calls cleanup on an interactor from the factory.
		if (InteractorFactory.getInstance().makeUserCategoriesInteractor() != null) {
			InteractorFactory.getInstance().makeUserCategoriesInteractor().cleanup();
		}
		setOnChangedListener(null);
	}

	@Override
	public void createCategory(String name, final ApiCallback<Category> callback) {
		Log.i(TAG, "createCategory() called with name = {}, callback = {}", name, callback);
		InteractorFactory.getInstance().makeUserCategoriesInteractor().createCategory(name, new Interactor.Callback() {
			@Override
			public void onCompleted(Object result) {
				UserCategory category = (UserCategory) result;
				Log.i(TAG, "createCategory() success.");
				// The created entity is wrapped in a new CategoryImpl, so the caller gets the same
				// type that deleteCategory and updateCategoryName later cast back.
				callback.onCompleted(new CategoryImpl(category));
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Log.e(TAG, "createCategory() failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
				int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
				String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
				callback.onError(errCode, errorMessage);
			}
		});
	}

	@Override
	public void updateCategoryName(Category category, String name, final ApiCallback<Void> callback) {
		Log.i(TAG, "updateCategoryName() called with new name = {}, callback = {}", name, callback);
		// Same CategoryImpl precondition as deleteCategory. The log line does not touch the
		// category, so a null category fails here with NullPointerException.
		UserCategory uc = ((CategoryImpl) category).getUserCategory();
		InteractorFactory.getInstance().makeUserCategoriesInteractor().updateCategory(uc, name, new Interactor.Callback() {

			@Override
			public void onCompleted(Object result) {
				Log.i(TAG, "updateCategoryName() success.");
				// Success carries no value; the interactor's result is not passed on.
				callback.onCompleted(null);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Log.e(TAG, "updateCategoryName() failed with errorCode = {}, errorMessage = {}", errorCode, errorMsg);
				int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
				String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
				callback.onError(errCode, errorMessage);
			}

		});
	}
}
