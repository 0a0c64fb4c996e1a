/*
 * Opens the host through the launcher, finds the registered console settings page among the
 * application configurables, and drives its check boxes through reset, edit and apply. A message
 * bus subscriber counts the change notifications that apply has to send. The check boxes are taken
 * in component order, folding first and header second. The header setting is switched back at the
 * end because the settings belong to the application.
 */
package com.intellij.docker.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Path
import javax.swing.JCheckBox

class DockerConsoleConfigurableTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Collects check boxes depth first in component order; the children of a check box are not
   * searched.
   */
  private fun checkBoxes(c: Container): List<JCheckBox> =
    c.components.flatMap { if (it is JCheckBox) listOf(it) else if (it is Container) checkBoxes(it) else emptyList() }

  @Test
  fun `the console page writes its check boxes to the settings on apply and tells listeners`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val page = ExtensionPointName<Any>("com.intellij.applicationConfigurable").extensionList
      .filterIsInstance<DockerConsoleConfigurable>().single() as Configurable
    val settings = DockerConsoleSettings.getInstance()
    // Only a count above zero is checked, so the number of notifications one apply sends is left
    // open.
    var changes = 0
    ApplicationManager.getApplication().messageBus.connect()
      .subscribe(DockerConsoleSettings.SettingsChangeListener.TOPIC, DockerConsoleSettings.SettingsChangeListener { changes++ })

    // Destructuring takes the first two check boxes found, so the page must have at least two, in
    // this order.
    val (folding, header) = checkBoxes(page.createComponent()!!)
    page.reset()
    assertTrue(folding.isSelected && header.isSelected)
    header.isSelected = false
    assertTrue(page.isModified)
    page.apply()

    // Only the unchecked header changed; folding keeps its value after apply.
    assertFalse(settings.showHeader)
    assertTrue(settings.enableFoldingForLogConsole)
    assertTrue(changes > 0)
    settings.showHeader = true
  }
}
