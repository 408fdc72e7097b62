/*
 * On a successful contact load, has the adapter show the parsed vCard in the holder and feed that
 * the download listener captured. It then drops the finished task from the adapter's pendingTasks
 * by file path, skipping the removal when that map is null.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.ui.task.ContactFileLoadTask;

import ezvcard.VCard;

final class ChatListViewAdapterContactLoadCallback implements ContactFileLoadTask.CallBack {
    private String filePath;
    private ChatListViewAdapterContactDownloadListener downloadListener;

    ChatListViewAdapterContactLoadCallback(final ChatListViewAdapterContactDownloadListener downloadListener, final String filePath) {
        this.downloadListener = downloadListener;
        this.filePath = filePath;
    }

    @Override
    public final void onLoadSuccess(final VCard vCard) {
        this.downloadListener.adapter.showVCardInfo(this.downloadListener.holder, this.downloadListener.feed, vCard);
        if (this.downloadListener.adapter.pendingTasks != null) {
            this.downloadListener.adapter.pendingTasks.remove(this.filePath);
        }
    }
}
