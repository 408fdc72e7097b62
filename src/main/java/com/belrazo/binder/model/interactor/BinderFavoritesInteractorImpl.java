package com.belrazo.binder.model.interactor;

/**
 * The favorites of the signed-in user inside one binder. The binder's "favorites" list has the
 * items of the user's own list (each an inner binder whose "last_feed" is the feed), so the user's
 * interactor reads it as it is.
 */
public class BinderFavoritesInteractorImpl extends UserFavoritesInteractorImpl {
}
