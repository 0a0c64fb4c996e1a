/*
 * Internal-only action that resolves JSON-schema metadata for the selected PSI element in a
 * recognized specification file. It copies the resolved object coordinates to the clipboard and
 * shows the pointers of the alternative schema objects in an editor hint. The work runs in a
 * computation launched through the project's SwCopyMetaService. The metadata is computed under a
 * read action, and the hint is shown afterwards on the EDT. update() runs on a background thread
 * and hides the action outside internal mode or when the file's specification type is UNKNOWN.
 */
package com.intellij.swagger.core.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.psi.PsiFile
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.detectSpecificationType
import com.intellij.swagger.core.meta.SwElementProvider
import java.awt.datatransfer.StringSelection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SwCopyJsonSchemaCoordinatesAction : AnAction() {

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val service = project.service<SwCopyMetaService>()
    service.launchComputation {
      // getOrComputeMeta reads PSI, so it must run under a read lock. A null result ends the
      // computation below with a warning, and nothing is copied.
      val elementMeta = readAction {
        SwElementProvider.getOrComputeMeta(CommonDataKeys.PSI_ELEMENT.getData(e.dataContext))
      }
      if (elementMeta == null) {
        logger<CoroutineScope>().warn("Unable to compute element meta")
        return@launchComputation
      }

      // Copy the resolved object coordinates to the clipboard
      CopyPasteManager.getInstance().setContents(StringSelection(elementMeta.resolvedObjectCoordinates))

      // Show more information in a popup
      withContext(Dispatchers.EDT) {
        // Without an editor, only the hint is skipped; the coordinates are already on the
        // clipboard.
        val editor = CommonDataKeys.EDITOR.getData(e.dataContext) ?: return@withContext
        // Each alternative schema object contributes its pointer on its own line, so two
        // alternatives give a two-line hint and none gives empty text.
        val meta = elementMeta.alternativeSchemaObjects
          .map { it.pointer }
          .joinToString("\n")
        CommonRefactoringUtil.showErrorHint(project, editor, meta, "OpenAPI JSON-Schema Meta", null)
      }
    }
  }

  override fun update(e: AnActionEvent) {
    val psiFile = CommonDataKeys.PSI_FILE.getData(e.dataContext)
    if (psiFile == null) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    e.presentation.isEnabledAndVisible = ApplicationManager.getApplication().isInternal &&
                                         psiFile.detectSpecificationType() !is SwSpecificationType.UNKNOWN
  }

  /**
   * BGT lets update() read PSI and detect the specification type off the UI thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
