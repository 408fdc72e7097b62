/*
 * Handles the download of a contact resource. Once the file is on disk, it starts a
 * ContactFileLoadTask for that path and records the task in the adapter's pendingTasks under the
 * file path; the load callback removes it again on success. Download errors and progress updates
 * are ignored.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.task.ContactFileLoadTask;
import com.belrazo.binder.ui.vo.DecoratedFeed;

final class ChatListViewAdapterContactDownloadListener implements EntityBase.OnDownloadListener {
    final ChatListViewAdapter adapter;
    private BinderResource resource;
    final ChatListViewAdapter.ViewHolder holder;
    final DecoratedFeed feed;

    ChatListViewAdapterContactDownloadListener(final ChatListViewAdapter adapter, final BinderResource resource, final ChatListViewAdapter.ViewHolder holder, final DecoratedFeed feed) {
        this.adapter = adapter;
        this.resource = resource;
        this.holder = holder;
        this.feed = feed;
    }

    @Override
    public final void onComplete(final String id, final String filePath) {
        // The flag is true only for content lengths above 64000; a length of exactly 64000 gives
        // false.
        final ContactFileLoadTask contactFileLoadTask = new ContactFileLoadTask(this.resource.getContentLength() > 64000L, new ChatListViewAdapterContactLoadCallback(this, filePath));
        // THREAD_POOL_EXECUTOR lets the load run in parallel with other AsyncTasks instead of
        // queuing on the serial default executor.
        contactFileLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { filePath });
        this.adapter.pendingTasks.put(filePath, contactFileLoadTask);
    }

    @Override
    public final void onError(final String id, final int errorCode, final String errorMessage) {
    }

    @Override
    public final void onProgressUpdate(final String id, final long bytesDone, final long bytesTotal) {
    }
}
