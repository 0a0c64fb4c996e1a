/*
 * Drives the AI Assistant settings page through its Swing components. The test finds checkboxes by
 * their label, toggles them, and checks two things: that apply writes to LLMSettingsManager, and
 * that the commit summary path filter follows the after-update checkbox. createComponent and then
 * reset load the current settings into the form. The original inline setting is restored at the
 * end.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.vcs.summary.GenerateCommitSummaryStructureFilter
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.ui.UIUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.awt.Component
import java.awt.Container

class LLMConfigurableTest {
  /**
   * Walks the component tree one level of children per step and stops at an empty level; single
   * fails unless exactly one checkbox has the label.
   */
  private fun checkBox(component: Component, text: String): JBCheckBox =
    generateSequence(listOf(component)) { level -> level.flatMap { (it as? Container)?.components?.toList().orEmpty() }.ifEmpty { null } }
      .flatten().filterIsInstance<JBCheckBox>().single { it.text == text }

  @Test
  fun `the features page switches inline completion, and the summary path filter is editable only while summaries after update are on`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val settings = LLMSettingsManager.getInstance()
    // Saved before any change, so the finally block can restore it.
    val inlineBefore = settings.isInlineCompletionEnabled
    val configurable = LLMConfigurable(project)
    val component = configurable.createComponent()!!
    // reset fills the form from the stored settings, which the first assertion compares against.
    configurable.reset()
    try {
      val inline = checkBox(component, "Enable inline code completion")
      assertEquals(inlineBefore, inline.isSelected)
      inline.isSelected = !inlineBefore
      assertTrue(configurable.isModified)
      // apply writes the form to the settings; toggling the checkbox alone only marks the page as
      // modified.
      configurable.apply()
      assertEquals(!inlineBefore, settings.isInlineCompletionEnabled)

      val pathFilter = UIUtil.findComponentOfType(component, GenerateCommitSummaryStructureFilter::class.java)!!
      // Commit summaries are switched on first, so only the after-update checkbox decides whether
      // the filter is enabled.
      checkBox(component, "Summarize commits with AI").isSelected = true
      val update = checkBox(component, "Offer a summary of the commits after an update")
      update.isSelected = true
      assertTrue(pathFilter.isEnabled)
      update.isSelected = false
      assertFalse(pathFilter.isEnabled)
    }
    finally {
      // Restores the setting directly, because the page's apply changed it.
      settings.isInlineCompletionEnabled = inlineBefore
      configurable.disposeUIResources()
    }
  }
}
