package com.belrazo.binder.ui.share;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * Listener for OpenPageInTask that only forwards download progress. Errors and completion are not
 * acted on here.
 */
final class OpenPageInTask$2
  implements EntityBase.OnDownloadListener
{
  private OpenPageInTask task;

  OpenPageInTask$2(OpenPageInTask task)
  {
    this.task = task;
  }

  public final void onProgressUpdate(String requestId, long bytes, long total)
  {
    // Progress is passed on only while access$2400 accepts the task's current downloadTarget.
    if (OpenPageInTask.access$2400(this.task, this.task.downloadTarget)) {
      OpenPageInTask.access$2500(this.task, this.task.downloadTarget, bytes, total);
    }
  }

  public final void onError(String requestId, int errorCode, String message)
  {
  }

  public final void onComplete(String requestId, String result)
  {
  }
}
