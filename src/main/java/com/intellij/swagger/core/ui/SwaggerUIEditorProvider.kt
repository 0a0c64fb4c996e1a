/*
 * Decides which files open in the combined editor and builds that editor. accept checks the file
 * type, then, inside its own read action, requires a PSI file whose detected specification type is
 * not NONE. createEditor first makes a plain text editor and marks it with SWAGGER_EDITOR_KEY. It
 * wraps that editor with a JCEF preview only when JCEF is supported and a specification type is
 * found. readState and writeState store only the text editor's state, under a GENERAL_EDITOR child
 * element.
 */
package com.intellij.swagger.core.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.swagger.core.detectPrimarySpecificationType
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.model.specification.SwaggerFileHelper
import com.intellij.swagger.core.settings.SwaggerSettings
import com.intellij.swagger.core.ui.browser.SwPreviewCefBrowser
import com.intellij.swagger.core.ui.browser.strategy.AsyncApiProviderStrategy
import com.intellij.swagger.core.ui.browser.strategy.RedocProviderStrategy
import com.intellij.swagger.core.ui.browser.strategy.SwaggerUiProviderStrategy
import com.intellij.ui.jcef.JBCefApp
import org.jdom.Element

internal class SwaggerUIEditorProvider : FileEditorProvider, DumbAware {
  override fun accept(project: Project, file: VirtualFile): Boolean {
    if (!SwaggerFileHelper.isSuitableFileType(file)) {
      return false
    }

    // acceptRequiresReadAction returns false, so the platform may call accept without a read lock,
    // and the PSI lookup takes one here.
    return ApplicationManager.getApplication().runReadAction(Computable {
      // A file with no PSI counterpart is rejected rather than opened with a preview.
      val psiFile: PsiFile = PsiManager.getInstance(project).findFile(file)
                                             ?: return@Computable false

      val type = file.detectPrimarySpecificationType(psiFile)

      type !is SwSpecificationType.NONE
    })
  }

  override fun acceptRequiresReadAction(): Boolean {
    return false
  }

  override fun readState(sourceElement: Element, project: Project, file: VirtualFile): FileEditorState {
    // If no GENERAL_EDITOR child was saved, the text state is null, and the resulting state
    // carries nothing to restore.
    val generalEditorState = sourceElement.getChild(GENERAL_EDITOR)?.let {
      TextEditorProvider.getInstance().readState(it, project, file)
    }
    // Only the text editor's state goes in the second argument; the other two slots are left null.
    return TextEditorWithPreview.MyFileEditorState(null, generalEditorState, null)
  }

  override fun writeState(state: FileEditorState, project: Project, targetElement: Element) {
    // Any other state type is skipped, so nothing is written for it.
    if (state !is TextEditorWithPreview.MyFileEditorState) return
    val generalElement = Element(GENERAL_EDITOR)
    val generalState = state.firstState
    // The child element is added only when there is text state, which is why readState must handle
    // its absence.
    if (generalState != null) {
      TextEditorProvider.getInstance().writeState(generalState, project, generalElement)
      targetElement.addContent(generalElement)
    }
  }

  override fun getEditorTypeId(): String {
    return "intellij.swagger.ui.editor.with.preview"
  }

  override fun getPolicy(): FileEditorPolicy {
    return FileEditorPolicy.HIDE_DEFAULT_EDITOR
  }

  /**
   *  Create an editor based on Swagger type:
   *  1. For OpenAPI creates [SwaggerEditorWithPreview] with a Swagger UI or Redoc preview
   *  2. For AsyncAPI creates [SwaggerEditorWithPreview] with an AsyncAPI preview
   *  3. Otherwise, or without JCEF support, only a general [TextEditor]
   * */
  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    val generalEditor = createTextEditor(project, file)
    val psiFile = PsiManager.getInstance(project).findFile(file)
    // If any of the three conditions fails, the already marked plain text editor is returned on
    // its own.
    return if (JBCefApp.isSupported() && generalEditor is TextEditor && psiFile != null) {
      val type = file.detectPrimarySpecificationType(psiFile)
      val state = SwaggerSettings.getInstance(project).state
      // This project setting is the one the switch action saves, so new editors open with the
      // renderer last chosen.
      val lastSelectedPreviewType = state.defaultPreviewType
      when (type) {
        is SwSpecificationType.NONE -> generalEditor
        else -> {
          val previewProvider = when (type) {
            is SwSpecificationType.ASYNCAPI_2_6 -> AsyncApiProviderStrategy

            else -> {
              // Redoc is used only when it was the saved choice and the registry flag is on. For
              // example, saved REDOC with the flag off still gives Swagger UI.
              when {
                (lastSelectedPreviewType == SwPreviewType.REDOC && Registry.`is`("swagger.redoc.preview.enabled.key")) -> RedocProviderStrategy
                else -> SwaggerUiProviderStrategy
              }
            }
          }
          val preview = SwPreviewCefBrowser(file, generalEditor, project, previewProvider)
          SwaggerEditorWithPreview(generalEditor, preview)
        }
      }
    } else {
      generalEditor
    }
  }

  private fun createTextEditor(project: Project, file: VirtualFile): FileEditor {
    val editor = TextEditorProvider.getInstance().createEditor(project, file)
    // The mark is set before any wrapping, so it is present whether or not a preview is added.
    rememberItIsSwaggerEditor(editor)
    return editor
  }

  private fun rememberItIsSwaggerEditor(fileEditor: FileEditor) {
    // For a TextEditor the flag goes on the underlying Editor, where isSwaggerEditor reads it;
    // other editors hold it on the FileEditor itself.
    if (fileEditor is TextEditor) {
      fileEditor.editor.putUserData(SWAGGER_EDITOR_KEY, true)
    } else {
      fileEditor.putUserData(SWAGGER_EDITOR_KEY, true)
    }
  }
}
