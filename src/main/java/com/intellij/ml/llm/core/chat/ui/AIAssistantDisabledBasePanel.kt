/*
 * Base for panels whose content comes from the subclass. On construction it builds a one-row
 * resizable layout holding a nested panel, padded 20 units and centered vertically, and adds it at
 * BorderLayout.CENTER.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import java.awt.BorderLayout

import javax.swing.JComponent

sealed class AIAssistantDisabledBasePanel(
  project: Project
) : AIAssistantBasePanel(project) {

  override fun getDefaultComponent(): JComponent? = null

  init {
    val panel = panel {
      row {
        panel {
          // Runs during base-class construction, before subclass properties are initialized, so
          // overrides must not rely on them.
          createCenterContent()
        }.customize(UnscaledGaps(20)).align(AlignX.FILL + AlignY.CENTER)
      }.resizableRow()
    }
    add(panel, BorderLayout.CENTER)
  }

  protected abstract fun Panel.createCenterContent()
}
