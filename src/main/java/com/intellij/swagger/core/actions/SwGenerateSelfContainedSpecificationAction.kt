/*
 * Turns a specification file into one self-contained document by inlining its references, then
 * opens the result as a scratch file. actionPerformed asks SpecificationReferencesInlineHelper for
 * JSON text and, depending on the constructor flag, converts that text to YAML. It then writes the
 * result into a new scratch file named after the source and opens it in an editor. A failure while
 * preparing or converting the text ends the action without creating a file. update() enables and
 * shows the action only for files detected as Swagger-like specifications.
 */
package com.intellij.swagger.core.actions

import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiFile
import com.intellij.swagger.core.detectIsSwaggerLikeSpecificationFile
import com.intellij.swagger.core.ui.SpecificationReferencesInlineHelper

/**
 * The flag fixes the output format: true keeps the inlined JSON unchanged, and false converts it
 * to YAML and switches the scratch extension to .yaml.
 */
abstract class SwGenerateSelfContainedSpecificationAction(private val preferJsonOverYaml: Boolean) : AnAction() {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val isAvailable = isAvailable(e)
    e.presentation.apply {
      isEnabled = isAvailable
      isVisible = isAvailable
    }
  }

  /**
   * A missing PSI file counts as unavailable, so the action is hidden.
   */
  private fun isAvailable(e: AnActionEvent) = e.getData(CommonDataKeys.PSI_FILE)?.detectIsSwaggerLikeSpecificationFile() ?: false

  override fun actionPerformed(e: AnActionEvent) {
    val specification = e.getData(CommonDataKeys.PSI_FILE) ?: return
    val selfContainedSpecification = generateSelfContainedSpecification(specification) ?: return
    saveAndOpenScratch(selfContainedSpecification, e)
  }

  private fun generateSelfContainedSpecification(specification: PsiFile): String? {
    val inlineHelper = SpecificationReferencesInlineHelper()

    val specificationTextJson = inlineHelper.prepareSpecificationText(specification)
    if (specificationTextJson.isFailure) {
      logger<SwGenerateSelfContainedSpecificationAction>().warn("Unable to prepare self-contained specification text, abort export")
      return null
    }

    // The failure case has already returned, so unwrapping cannot throw here.
    val textJson = specificationTextJson.successOrThrow
    return if (preferJsonOverYaml) {
      textJson
    }
    else {
      // Conversion also receives the source specification. A failed conversion returns null
      // without logging, so no scratch file is written.
      val result = inlineHelper.convertJsonToYaml(textJson, specification)
      if (result.isFailure) null else result.successOrThrow
    }
  }

  private fun saveAndOpenScratch(content: String, e: AnActionEvent) {
    val project = e.getData(CommonDataKeys.PROJECT) ?: return
    // The source file is read from the event again only to derive the scratch name.
    val specification = e.getData(CommonDataKeys.PSI_FILE) ?: return
    val sanitizedSpecificationBaseFilename = FileUtil.sanitizeFileName(FileUtil.getNameWithoutExtension(specification.name))
    val extension = if (preferJsonOverYaml) ".json" else ".yaml"
    // For example, a source named petstore.api.yaml loses only its last extension, which gives
    // petstore.api.self-contained.yaml for YAML output.
    val generatedSpecificationName = sanitizedSpecificationBaseFilename + ".self-contained" + extension
    // create_new_always makes each run produce a fresh scratch file instead of reusing one with
    // the same name, so repeated exports do not overwrite each other.
    val generatedFile = ScratchRootType.getInstance().findFile(project, generatedSpecificationName, ScratchFileService.Option.create_new_always)
    // Saving text through the VFS requires a write action.
    runWriteAction { VfsUtil.saveText(generatedFile, content) }

    val fileEditorManager = FileEditorManager.getInstance(project)
    // The file opens with focus only when no editor already shows it.
    if (!fileEditorManager.isFileOpen(generatedFile)) {
      fileEditorManager.openFile(generatedFile, true)
    }
  }
}
