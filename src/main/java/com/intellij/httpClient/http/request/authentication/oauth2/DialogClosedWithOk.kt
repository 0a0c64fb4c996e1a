/*
 * Opens the handler's browser dialog and stores it in the shared ref so browser callbacks can
 * close it. It then suspends until the dialog closes and returns true only for the OK exit code;
 * if the wait is cancelled, the dialog is closed with the cancel code and the cancellation is
 * rethrown.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred

internal suspend fun dialogClosedWithOk(handler: HttpClientOAuth2Handler, browserDialog: Ref.ObjectRef<DialogWrapper>): Boolean {
  browserDialog.element = BrowserDialog(handler = handler, project = handler.project, modalityState = DialogWrapper.IdeModalityType.PROJECT)
  val okDeferred = CompletableDeferred<Boolean>()
  val myDialog = browserDialog.element!!
  // Disposal runs on every close, so the deferred gets the exit status no matter who closes the
  // dialog.
  Disposer.register(myDialog.disposable, Disposable {
    okDeferred.complete(myDialog.isOK)
  })
  myDialog.show()

  try {
    return okDeferred.await()
  }
  catch (e: CancellationException) {
    myDialog.close(DialogWrapper.CANCEL_EXIT_CODE)
    throw e
  }
}
