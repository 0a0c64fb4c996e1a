package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFixFilter.AddFormatToSslConfProperty
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.editor.Editor
import com.intellij.util.ThrowableRunnable

/**
 * The write command of AddFormatToSslConfProperty.addFormatProperty: adds the "format" property through the provider and,
 * when one was added, starts the template that fills in its value.
 */
internal class HttpRequestErrorFixFilterAddFormatToSslConfPropertyAddFormatPropertyClosure<E : Throwable>(
  private val formatPropertyProvider: () -> JsonProperty?,
  private val action: AddFormatToSslConfProperty,
  private val editor: Editor,
) : ThrowableRunnable<E> {
  override fun run() {
    val formatProperty = formatPropertyProvider() ?: return
    action.changeFormatProperty(editor, formatProperty)
  }
}
