package com.belrazo.binder.ui.share;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * Download listener for OpenResourceInTask.
 */
final class OpenResourceInTask$1
  implements EntityBase.OnDownloadListener
{
  private OpenResourceInTask task;

  OpenResourceInTask$1(OpenResourceInTask task)
  {
    this.task = task;
  }

  public final void onError(String requestId, int errorCode, String message)
  {
    // Every callback acts only when downloadTarget is set and still listed in downloadTargets.
    // Events for a target no longer in the list are dropped.
    if ((this.task.downloadTarget != null) && (this.task.downloadTargets.contains(this.task.downloadTarget))) {
      OpenResourceInTask.access$2700(this.task, this.task.downloadTarget);
    }
  }

  public final void onComplete(String requestId, String result)
  {
    if ((this.task.downloadTarget != null) && (this.task.downloadTargets.contains(this.task.downloadTarget))) {
      this.task.downloadResult = result;
      OpenResourceInTask.access$2600(this.task, this.task.downloadTarget);
    }
  }

  public final void onProgressUpdate(String requestId, long bytes, long total)
  {
    if ((this.task.downloadTarget != null) && (this.task.downloadTargets.contains(this.task.downloadTarget))) {
      OpenResourceInTask.access$2800(this.task, bytes, total);
    }
  }
}
