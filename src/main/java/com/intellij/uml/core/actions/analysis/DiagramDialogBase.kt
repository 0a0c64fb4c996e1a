/*
 * Lets callers show a dialog without blocking and learn its outcome through a future, which
 * completes on OK and is cancelled on Cancel.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.util.concurrent.CompletableFuture

abstract class DiagramDialogBase(project: Project) : DialogWrapper(project) {
  private val myShowFuture = CompletableFuture<Void>()
  open fun showAsync(): CompletableFuture<Void> {
    // Returns at once; show runs later on the UI thread, so the future is pending until the user
    // closes the dialog.
    ApplicationManager.getApplication().invokeLater { show() }
    return myShowFuture
  }

  override fun doOKAction() {
    super.doOKAction()
    myShowFuture.complete(null)
  }

  public override fun doCancelAction() {
    super.doCancelAction()
    myShowFuture.cancel(true)
  }
}
