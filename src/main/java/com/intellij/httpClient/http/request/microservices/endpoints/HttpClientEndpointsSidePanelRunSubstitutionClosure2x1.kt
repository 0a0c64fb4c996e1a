/*
 * Runnable that resumes a suspended coroutine by posting the resume to the event queue instead of
 * resuming inline.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeLater
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class HttpClientEndpointsSidePanelRunSubstitutionClosure2x1(private val continuation: Continuation<Unit>) : Runnable {
  override fun run() {
    // With nonModal, the resume waits until no modal dialog is open.
    invokeLater(ModalityState.nonModal()) { continuation.resume(Unit) }
  }
}
