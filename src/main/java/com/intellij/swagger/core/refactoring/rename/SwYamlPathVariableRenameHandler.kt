/*
 * Drives a rename of a YAML path variable. It is available only on a specification file, with a
 * declaring reference at the caret. invoke gathers the declaring references of that name on the
 * host element and collects the matching parameter and server-variable names as usages. It then
 * shows a rename dialog whose OK runs the processor with this handler. performRename writes the
 * text by turning every range into document offsets, replacing them, and committing each document.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.microservices.url.parameters.PathVariableDeclaringReference
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.PsiElementRenameHandler
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.swagger.core.detectIsSwaggerLikeSpecificationFile
import com.intellij.swagger.core.model.specification.SwaggerFileHelper
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3SpecificationFile
import com.intellij.swagger.core.refactoring.findReferenceOfType
import com.intellij.swagger.core.refactoring.findReferencesOfType
import com.intellij.swagger.core.refactoring.getReferenceText
import com.intellij.usageView.UsageInfo
import org.jetbrains.yaml.psi.YAMLFile

/**
 * Renames a `{variable}` of a YAML specification's path or server URL together with the parameters of that path's operations
 * and the server's variables that carry its name.
 */
internal class SwYamlPathVariableRenameHandler : PsiElementRenameHandler() {
  override fun isAvailableOnDataContext(dataContext: DataContext): Boolean {
    // A file that isn't YAML returns false at once.
    val file = CommonDataKeys.PSI_FILE.getData(dataContext) as? YAMLFile ?: return false
    // Both must hold: the file is a specification, and the caret is on a declaring reference.
    return detectIsSwaggerLikeSpecificationFile(file) && findReferenceOfType<PathVariableDeclaringReference>(dataContext) != null
  }

  override fun invoke(project: Project, elements: Array<out PsiElement>, dataContext: DataContext?) {
    // With no data context, or no declaring reference under the caret, the action ends without
    // effect.
    val reference = dataContext?.let { findReferenceOfType<PathVariableDeclaringReference>(it) } ?: return
    // Takes every declaring reference on the same element whose text matches this one, so they are
    // renamed together.
    val declaration = VariableDeclarationInfo(
      findReferencesOfType<PathVariableDeclaringReference>(reference.element, reference.getReferenceText()).toList())
    val usages = findVariableUsages(declaration)
    // Captured because, inside the anonymous dialog, `this` is the dialog.
    val handler = this
    // The dialog opens on the resolved element when there is one, else on the declaring element
    // itself.
    object : RenameDialog(project, declaration.resolvedPsiElement ?: declaration.declarationPsiElement, null, CommonDataKeys.EDITOR.getData(dataContext)) {
      override fun doOKAction() {
        // The rename runs only on OK, and the dialog closes after the processor returns.
        SwYamlPathVariableRenameProcessor(project, usages, handler, declaration, this).run()
        close(OK_EXIT_CODE)
      }
    }.show()
  }

  /**
   * The names of the path's operation parameters and of the server's variables equal to the variable's name.
   */
  fun findVariableUsages(declaration: VariableDeclarationInfo): List<UsageInfo> {
    val host = declaration.declarationPsiElement
    // read from the file's PSI (not the indexed light form), whose elements the rename edits
    val specification = SwaggerFileHelper.getSpecificationFileFor(host.containingFile?.virtualFile, host.project, isLight = false)
                        ?: return emptyList()
    val variableName = declaration.variableName
    // Takes only URLs whose source is this host element, then the parameters of their operations
    // named like the variable. For example, a path with get and delete that both declare the
    // parameter yields two usages.
    val parameterNames = specification.rawUrls.filter { it.sourcePsi == host }
      .flatMap { url -> url.supportedOperations }
      .flatMap { operation -> operation.parameters }
      .filter { it.parameterName.value == variableName }
      .mapNotNull { it.parameterName.sourcePsi }
    // A specification that isn't OpenAPI 3 contributes nothing. A server counts only when its
    // source range contains the host, that is, when the variable sits in that server's text.
    val serverVariableNames = (specification as? Openapi3SpecificationFile)?.getServers().orEmpty()
      .filter { server -> server.sourcePsi?.textRange?.contains(host.textRange) == true }
      .flatMap { server -> server.variables }
      .filter { it.name.value == variableName }
      .mapNotNull { it.name.sourcePsi }
    // Each usage covers only the name's value text, so quotes around it stay untouched.
    return (parameterNames + serverVariableNames).map { UsageInfo(it, ElementManipulators.getValueTextRange(it), false) }
  }

  /**
   * Writes [newName] over the variable in its declaration and over each usage's range, from the end of each file backwards.
   */
  fun performRename(project: Project, declaration: VariableDeclarationInfo, usages: List<UsageInfo>, newName: String) {
    val host = declaration.declarationPsiElement
    // Declaration ranges are relative to host, and usage ranges to their own elements; usages
    // whose element is gone are skipped.
    val ranges = declaration.referencesRanges.map { host to it } +
                 usages.mapNotNull { usage -> usage.element?.let { it to usage.rangeInElement } }
    val documentManager = PsiDocumentManager.getInstance(project)
    // Ranges are grouped by file, since each file has its own document; a file without a document
    // is skipped.
    ranges.groupBy { (element, _) -> element.containingFile }.forEach { (file, fileRanges) ->
      val document = documentManager.getDocument(file) ?: return@forEach
      // Absolute offsets are all computed before any edit. Replacing from the highest start down
      // keeps the lower offsets valid; for ranges starting at 10 and 30, editing at 10 first with
      // a longer name would shift the one at 30.
      fileRanges.map { (element, range) -> range.shiftRight(element.textRange.startOffset) }
        .sortedByDescending { it.startOffset }
        .forEach { document.replaceString(it.startOffset, it.endOffset, newName) }
      // Commits so that the PSI matches the edited text.
      documentManager.commitDocument(document)
    }
  }
}
