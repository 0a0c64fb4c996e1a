/*
 * Restyles the VCS log date filter popup for the commit summary UI, with no label, no hover
 * highlight, and a filled rounded border.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.util.ui.FilterComponent
import com.intellij.vcs.log.ui.filter.DateFilterPopupComponent
import com.intellij.vcs.log.ui.filter.VcsLogClassicFilterUi

class GenerateCommitSummaryDateFilter(model: VcsLogClassicFilterUi.DateFilterModel) : DateFilterPopupComponent(model) {

  override fun shouldDrawLabel(): FilterComponent.DrawLabelMode = FilterComponent.DrawLabelMode.NEVER

  override fun shouldIndicateHovering(): Boolean = false

  override fun getEmptyFilterValue(): String = ALL_ACTION_TEXT.get()

  /**
   * The border takes the theme's component border color and falls back to a fixed gray.
   */
  override fun createUnfocusedBorder(): FilterComponent.FilledRoundedBorder =
    FilterComponent.FilledRoundedBorder(JBColor.namedColor("Component.borderColor", Gray.xBF), 10, 2, true)

}
