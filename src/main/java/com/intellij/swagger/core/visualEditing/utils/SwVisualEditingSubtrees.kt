@file:JvmName("SwVisualEditingSubtrees")

package com.intellij.swagger.core.visualEditing.utils

import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.visualEditing.SwGutterActionData
import com.intellij.swagger.core.visualEditing.chooseSuitableActionForElement
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * An element of a specification that has a visual editing action: its key, the action and the lines it spans.
 */
class SwVisualEditingTarget(val key: PsiElement, val actionData: SwGutterActionData, val lineRange: SwInterval)

/**
 * The smallest [range] of the targets that holds a line, and the first line of the first target nested in it (null when
 * none is).
 */
class SwSubtree(val range: SwInterval, val firstSubtreeStart: Int?)

/**
 * The keys (JSON properties, YAML key-values) of the file whose model element has a gutter action, in text order.
 */
fun collectVisualEditingTargets(psiFile: PsiFile, document: Document): List<SwVisualEditingTarget> =
  PsiTreeUtil.findChildrenOfAnyType<PsiElement>(psiFile, true, JsonProperty::class.java, YAMLKeyValue::class.java)
    .mapNotNull { keyHolder ->
      val key = when (keyHolder) {
        is JsonProperty -> keyHolder.nameElement
        is YAMLKeyValue -> keyHolder.key
        else -> null
      } ?: return@mapNotNull null
      val modelElement = SwElementProvider.getModelElement(keyHolder) ?: return@mapNotNull null
      val actionData = chooseSuitableActionForElement(modelElement) ?: return@mapNotNull null
      val range = keyHolder.textRange
      SwVisualEditingTarget(key, actionData, SwInterval(document.getLineNumber(range.startOffset), document.getLineNumber(range.endOffset)))
    }
    .sortedBy { it.key.textRange.startOffset }

/**
 * The smallest target range of the document's specification that holds the line, or null when none does.
 */
fun Document.findSmallestSubtreeFor(project: Project, line: Int): SwSubtree? {
  val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(this) ?: return null
  val ranges = collectVisualEditingTargets(psiFile, this).map { it.lineRange }
  val smallest = ranges.filter { it.contains(line) }.minByOrNull { it.end - it.start } ?: return null
  val firstNested = ranges
    .filter { it != smallest && smallest.contains(it.start) && smallest.contains(it.end) }
    .minOfOrNull { it.start }
  return SwSubtree(smallest, firstNested)
}
