/*
 * Runs on the main thread when a search throws. It first clears the searching flag and runs and
 * drops any pending search callback. It replies with the error only if the document handle, start
 * page, request id and result still match the current search, which it then clears.
 */
package dev.quanolor.flutter;

import io.flutter.plugin.common.MethodChannel;

/** Reports a failed search on the main thread if it is still the current one. */
public final class SearchFailureTask implements Runnable {
  public final EditorView editor;
  public final MethodChannel.Result result;
  public final Exception error;
  public final long docHandle;
  public final int startPage;
  public final int requestId;

  public SearchFailureTask(EditorView editor, MethodChannel.Result result, Exception error, long docHandle, int startPage, int requestId) {
    this.editor = editor;
    this.result = result;
    this.error = error;
    this.docHandle = docHandle;
    this.startPage = startPage;
    this.requestId = requestId;
  }

  @Override
  public final void run() {
    EditorView owner = editor;
    owner.searching = false;
    SearchContinuation continuation = owner.searchCallback;
    // The field is cleared before the callback runs, so the same callback is not picked up again
    // from it.
    owner.searchCallback = null;
    if (continuation != null) continuation.invoke();
    if (EditorView.isCurrentSearch(owner, docHandle, startPage, requestId, result)) {
      owner.activeSearch = null;
      String description = error.getMessage();
      if (description == null) description = "Search failed";
      result.error("study_pdf", description, null);
    }
  }
}
