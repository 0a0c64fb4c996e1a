package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.Disposable
import javax.swing.JComponent

/**
 * A panel shown below the response console while the response is live (e.g. the message input of
 * a bidirectional stream); it is disposed when hidden.
 */
interface HttpResponseConsoleBottomComponent : Disposable {
  val component: JComponent
}
