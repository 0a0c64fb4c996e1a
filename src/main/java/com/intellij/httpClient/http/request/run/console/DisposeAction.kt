/*
 * Wraps a Disposable so that calling run hands it to Disposer.dispose.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

private class DisposeAction(private val disposable: Disposable) {
  fun run() {
    Disposer.dispose(disposable)
  }
}
