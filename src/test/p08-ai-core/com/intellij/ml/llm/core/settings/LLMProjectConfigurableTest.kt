/*
 * Checks that the project settings page shows the assistant switched on for a fresh project.
 * Clearing its checkbox and applying then turns the assistant off for that project.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ui.components.JBCheckBox
import com.intellij.util.ui.UIUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class LLMProjectConfigurableTest {
  @Test
  fun `the project settings page turns the assistant off for the project`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val configurable = LLMProjectConfigurable(project)
    val component = configurable.createComponent()
    configurable.reset()
    // Takes the first JBCheckBox found in the form and treats it as the page's switch for the
    // project.
    val checkBox = UIUtil.findComponentOfType(component, JBCheckBox::class.java)!!
    assertTrue(checkBox.isSelected)

    checkBox.isSelected = false
    assertTrue(configurable.isModified)
    configurable.apply()
    // The new state is read back from LLMProjectSettingsManager, not from the page.
    assertFalse(LLMProjectSettingsManager.getInstance(project).isTurnedOn())
    configurable.disposeUIResources()
  }
}
