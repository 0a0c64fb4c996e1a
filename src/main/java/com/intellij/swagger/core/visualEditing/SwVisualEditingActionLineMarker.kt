/*
 * Defines the gutter marker that offers to insert a new specification element next to a key. The
 * constructor wires the chosen SwGutterActionData into the base marker. Its tooltip is built on
 * demand from the action and the unquoted key text, and a click records statistics and then
 * inserts the node. One renderer, built on first use, serves both createGutterRenderer and
 * getCommonIcon and covers lineRange of the document. Equality and hashing use only the start and
 * end offsets.
 */
package com.intellij.swagger.core.visualEditing

import com.intellij.codeInsight.daemon.MergeableLineMarkerInfo
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.swagger.core.providers.SwDelegatingSlowMergeableLineMarker
import com.intellij.swagger.core.providers.SwSlowMergeableLineMarker
import com.intellij.swagger.core.visualEditing.templates.insertNewSemanticNode
import com.intellij.swagger.core.visualEditing.utils.SwInterval
import javax.swing.Icon

/**
 * Gutter marker that inserts a new element described by the given [SwGutterActionData] next to the key.
 **/
class SwVisualEditingActionLineMarker(
  key: PsiElement,
  textRange: TextRange,
  actionData: SwGutterActionData,
  internal val lineRange: SwInterval,
  private val document: Document,
  internal val project: Project,
) : SwSlowMergeableLineMarker(
  key,
  textRange,
  AllIcons.General.Add,
  dynamicActionText(actionData, StringUtil.unquoteString(key.text)),
  { sourceEvent, psi ->
    countStatistics(sourceEvent.source, psi.project)
    /**
     * Uses the project of the clicked PSI element rather than the marker's project field;
     * statistics are logged before the insertion.
     */
    insertNewSemanticNode(actionData, psi, psi.project)
  },
  GutterIconRenderer.Alignment.LEFT,
  { "SwActionMarker" },
) {

  // Lazy, so the renderer that receives this marker is created once, after construction, and
  // subscribedToMouseEvents is called only once.
  private val lazyRenderer by lazy { createRenderer() }

  private fun createRenderer() =
    SwVisualEditingLineMarkerRenderer(
      this,
      lineRange,
      document,
    ).subscribedToMouseEvents()

  override fun createGutterRenderer(): GutterIconRenderer = lazyRenderer

  // With any other number of markers, or with two markers where neither is delegating, the primary
  // icon falls back to JavadocRead.
  override fun getCommonIcon(infos: List<MergeableLineMarkerInfo<*>>): Icon {
    // With exactly two markers on the line, the delegating marker's icon becomes the main one
    val mainIcon: Icon? = infos
      .takeIf { it.size == 2 }
      ?.firstOrNull { it is SwDelegatingSlowMergeableLineMarker }
      ?.let { it.icon }

    return lazyRenderer
      .withHideableSecondaryIcon(AllIcons.General.DropdownGutter)
      .withAlwaysVisiblePrimaryIcon(mainIcon ?: AllIcons.Gutter.JavadocRead)
      .icon
  }

  // Two markers with the same offsets are equal whatever their action or key; hashCode sums those
  // same offsets, so equal markers hash alike.
  override fun equals(other: Any?): Boolean =
    other is SwVisualEditingActionLineMarker &&
      other.startOffset == startOffset &&
      other.endOffset == endOffset

  override fun hashCode(): Int = startOffset + endOffset
}
