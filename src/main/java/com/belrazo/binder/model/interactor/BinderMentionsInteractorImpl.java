package com.belrazo.binder.model.interactor;

/**
 * The mentions of the signed-in user inside one binder. The binder's "mentionmes" list has the
 * items of the user's own list (each an inner binder whose "last_feed" is the feed), so the user's
 * interactor reads it as it is.
 */
public class BinderMentionsInteractorImpl extends UserMentionsInteractorImpl {
}
