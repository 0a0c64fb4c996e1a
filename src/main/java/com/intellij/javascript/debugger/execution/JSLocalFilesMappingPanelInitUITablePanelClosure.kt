/*
 * Supplies the panel's current base URL each time it is invoked.
 */
package com.intellij.javascript.debugger.execution

internal class JSLocalFilesMappingPanelInitUITablePanelClosure(private val panel: JSLocalFilesMappingPanel) : () -> String {
  override fun invoke(): String = panel.getBaseUrl()
}
