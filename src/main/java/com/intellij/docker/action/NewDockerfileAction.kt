/*
 * Provides a project-view action that creates a Dockerfile from the internal template of the same
 * name. It is shown and enabled only when exactly one valid directory is selected and that
 * directory has no regular file named Dockerfile. An ElementCreator performs the creation and
 * reports any error. The new file is then selected in the view. If the selected text editor is
 * already showing the created file, its caret offset is captured before the selection and restored
 * afterward, unless the caret was at offset 0.
 */
package com.intellij.docker.action

import com.intellij.CommonBundle
import com.intellij.docker.i18n.DockerBundle
import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.actions.ElementCreator
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * This is both the internal template name and the child file name checked by findChildDockerfile,
 * so the two must stay the same.
 */
private const val DOCKERFILE_TEMPLATE = "Dockerfile"

class NewDockerfileAction : DumbAwareAction() {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    super.update(e)
    val presentation = e.presentation
    // This sets enabled and visible together, so when the action is unavailable it is hidden, not
    // just greyed out.
    presentation.setEnabledAndVisible(isAvailable(e))
  }

  override fun actionPerformed(e: AnActionEvent) {
    val psiDir = getPsiDirectory(e) ?: return
    if (!psiDir.isValid) {
      return
    }
    val dockerfile = createDockerfile(psiDir) ?: return
    val project = psiDir.getProject()
    val ideView = e.getData(LangDataKeys.IDE_VIEW)
    val editor = FileEditorManager.getInstance(project).selectedTextEditor
    // The caret is kept across the view selection only when the selected text editor is showing
    // the new file's document.
    if (ideView != null &&
        editor != null &&
        editor.document == PsiDocumentManager.getInstance(project).getDocument(dockerfile)) {
      // The offset is read before selectElement so it can be put back afterwards; -1 means there
      // is nothing to restore.
      val offsetToPreserve = getOffsetToPreserve(editor)
      ideView.selectElement(dockerfile)
      // The editor may have been disposed by the time selection returns, so this is checked before
      // the caret is moved.
      if (offsetToPreserve != -1 && !editor.isDisposed) {
        editor.caretModel.moveToOffset(offsetToPreserve)
      }
    }
  }

  private fun createDockerfile(psiDir: PsiDirectory): PsiFile? {
    val project = psiDir.project
    val creator: ElementCreator = object : ElementCreator(project, CommonBundle.getErrorTitle()) {
      override fun create(newName: String): Array<PsiElement> {
        val file = doCreate(psiDir)
        return if (file == null) PsiElement.EMPTY_ARRAY else arrayOf<PsiElement>(file)
      }

      override fun getActionName(newName: String): String {
        return DockerBundle.message("action.NewDockerfile.text")
      }
    }
    // The template name is passed as newName, but create ignores it and doCreate always uses the
    // fixed name. If nothing is created, the array is empty, firstOrNull gives null and
    // actionPerformed stops.
    return creator.tryCreate(DOCKERFILE_TEMPLATE).firstOrNull() as PsiFile?
  }


  private fun isAvailable(e: AnActionEvent): Boolean {
    val psiDir = getPsiDirectory(e)
    if (psiDir == null || !psiDir.isValid) {
      return false
    }
    val virtualDir: VirtualFile = psiDir.virtualFile
    if (!virtualDir.isValid || !virtualDir.isDirectory) {
      return false
    }
    // The action is offered only while no Dockerfile exists, so it never overwrites one.
    return findChildDockerfile(virtualDir) == null
  }

  private fun getPsiDirectory(e: AnActionEvent): PsiDirectory? {
    val view = e.getData(LangDataKeys.IDE_VIEW)
    val dirs: Array<PsiDirectory> = view?.directories ?: PsiDirectory.EMPTY_ARRAY
    // Only a single directory qualifies: two selected directories give a size of 2 and so null,
    // which hides the action.
    return if (dirs.size != 1) null else dirs[0]
  }

  private fun getOffsetToPreserve(editor: Editor): Int {
    val offset = editor.caretModel.offset
    // For example, a caret at 0 gives -1, so the caret is not moved; a caret at 15 gives 15, which
    // is restored.
    return if (offset == 0) -1 else offset
  }

  private fun doCreate(psiDir: PsiDirectory): PsiFile? {
    val manager: FileTemplateManager = FileTemplateManager.getInstance(psiDir.project)
    val template = manager.getInternalTemplate(DOCKERFILE_TEMPLATE)
    // The true argument opens the created file in an editor, which is how actionPerformed can
    // later find it as the selected editor's document; no extra template properties are passed.
    return CreateFileFromTemplateAction.createFileFromTemplate(DOCKERFILE_TEMPLATE, template, psiDir, null, true,
                                                               emptyMap())
  }

  private fun findChildDockerfile(dir: VirtualFile): VirtualFile? {
    if (!dir.isValid) {
      return null
    }
    val dockerfile: VirtualFile? = dir.findChild(DOCKERFILE_TEMPLATE)
    // A directory named Dockerfile is not counted as existing, so the action stays available
    // beside it.
    return if (dockerfile != null && dockerfile.isValid && !dockerfile.isDirectory) dockerfile else null
  }

}
