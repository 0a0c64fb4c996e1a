/*
 * A callback that turns a resolved entity into JS properties, tags them with the deferred id, and
 * passes them back to the view.
 */
package com.intellij.javascript.debugger.console

internal class WebConsoleHistoryViewPrepareJSPropsClosure1x1(private val view: WebConsoleHistoryView, private val id: Int) : (PrintableEntity?) -> Unit {
  override operator fun invoke(resolved: PrintableEntity?) {
    // The !! throws NullPointerException if the callback receives null.
    val jsResolved = view.prepareJSProps(resolved!!)
    jsResolved["deferredID"] = id
    view.resolveDeferred(jsResolved)
  }
}
