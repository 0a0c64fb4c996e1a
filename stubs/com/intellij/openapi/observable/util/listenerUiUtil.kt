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

/** Calls [listener] on every change of the list's items (added, removed or changed). */
fun <T> javax.swing.ListModel<T>.whenListChanged(parentDisposable: Disposable? = null, listener: (javax.swing.event.ListDataEvent) -> Unit) {
  val dataListener = object : javax.swing.event.ListDataListener {
    override fun intervalAdded(e: javax.swing.event.ListDataEvent) = listener(e)
    override fun intervalRemoved(e: javax.swing.event.ListDataEvent) = listener(e)
    override fun contentsChanged(e: javax.swing.event.ListDataEvent) = listener(e)
  }
  addListDataListener(dataListener)
  if (parentDisposable != null) Disposer.register(parentDisposable) { removeListDataListener(dataListener) }
}

/** Adds the focus listener to the component until the disposable goes. */
fun java.awt.Component.addFocusListener(parentDisposable: Disposable?, listener: java.awt.event.FocusListener) {
  addFocusListener(listener)
  parentDisposable?.whenDisposed { removeFocusListener(listener) }
}

/** Calls [listener] each time the component loses the focus, until the disposable goes. */
fun java.awt.Component.whenFocusLost(parentDisposable: Disposable? = null, listener: (java.awt.event.FocusEvent) -> Unit) {
  addFocusListener(parentDisposable, object : java.awt.event.FocusAdapter() {
    override fun focusLost(e: java.awt.event.FocusEvent) = listener(e)
  })
}

/** Calls [listener] on every change of the field's document, until the disposable goes. */
fun com.intellij.ui.EditorTextField.whenDocumentChanged(parentDisposable: Disposable? = null,
                                                       listener: (com.intellij.openapi.editor.event.DocumentEvent) -> Unit) {
  val documentListener = object : com.intellij.openapi.editor.event.DocumentListener {
    override fun documentChanged(event: com.intellij.openapi.editor.event.DocumentEvent) = listener(event)
  }
  if (parentDisposable != null) document.addDocumentListener(documentListener, parentDisposable) else document.addDocumentListener(documentListener)
}
