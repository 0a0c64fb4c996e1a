/*
 * A file structure filter popup built on StructureFilterPopupComponent, with colors derived from
 * the given roots. It never draws a label and shows no hover state. It draws a filled rounded
 * border and shows the standard "all" action text when no filter is set.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.util.ui.FilterComponent
import com.intellij.vcs.log.ui.VcsLogColorManagerFactory
import com.intellij.vcs.log.ui.filter.StructureFilterPopupComponent
import com.intellij.vcs.log.ui.filter.VcsLogClassicFilterUi

internal open class GenerateCommitSummaryStructureFilter(storedProperties: GenerateCommitsSummaryLogProperties,
                                                         model: VcsLogClassicFilterUi.FileFilterModel,
                                                         roots: Set<VirtualFile>)
  : StructureFilterPopupComponent(storedProperties, model, VcsLogColorManagerFactory.create(roots)) {

  override fun shouldDrawLabel(): FilterComponent.DrawLabelMode = FilterComponent.DrawLabelMode.NEVER

  override fun shouldIndicateHovering() = false

  /**
   * JBColor.namedColor uses Gray.xBF when the current theme defines no Component.borderColor.
   */
  override fun createUnfocusedBorder(): FilterComponent.FilledRoundedBorder =
    FilterComponent.FilledRoundedBorder(JBColor.namedColor("Component.borderColor", Gray.xBF), 10, 2, true)

  /**
   * The non-null assertion throws if the message lookup yields null.
   */
  override fun getEmptyFilterValue(): String = StructureFilterPopupComponent.ALL_ACTION_TEXT.get()!!
}
