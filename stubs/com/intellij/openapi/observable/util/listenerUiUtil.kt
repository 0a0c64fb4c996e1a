// Stand-in for the host platform's listener helpers for Swing (com.intellij.openapi.observable.util): listeners removed with a disposable.
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.event.DocumentListener
import javax.swing.text.Document

fun Document.addDocumentListener(parentDisposable: Disposable, listener: DocumentListener) {
  addDocumentListener(listener)
  Disposer.register(parentDisposable) { removeDocumentListener(listener) }
}
