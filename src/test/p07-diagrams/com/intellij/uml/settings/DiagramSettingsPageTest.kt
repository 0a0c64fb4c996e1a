/*
 * Tests the diagram settings form and the settings page registered for the host. Controls are
 * found by walking the Swing component tree: check boxes by their label, a combo box by one of its
 * items, and integer fields by their value. The tests follow the form's cycle: reset loads the
 * configuration into the controls, and an edit makes changed() true without touching the
 * configuration. Apply writes the edits back and clears changed(), while reset drops edits that
 * were not applied. The last test drives the page against the application-wide configuration
 * instance.
 */
package com.intellij.uml.settings

import com.intellij.diagram.settings.DiagramConfiguration
import com.intellij.diagram.settings.DiagramLayout
import com.intellij.diagram.settings.DiagramLayoutOnCategorySwitch
import com.intellij.ui.components.fields.IntegerField
import com.intellij.util.ui.UIUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Component
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent

class DiagramSettingsPageTest {
  /**
   * Walks the tree under root. first throws NoSuchElementException if no check box has exactly
   * this text.
   */
  private fun checkBox(root: JComponent, text: String): JCheckBox =
    UIUtil.uiTraverser(root).filter(JCheckBox::class.java).first { it.text == text }

  private fun <T : Component> all(root: JComponent, type: Class<T>): List<T> = UIUtil.uiTraverser(root).filter(type).toList()

  @Test
  fun `the settings page shows the configuration and writes edits back on apply`() {
    val configuration = DiagramConfiguration()
    configuration.setDoShowGridByDefault(false)
    configuration.setDefaultLayout(DiagramLayout.ORGANIC)
    val form = DiagramSettingsForm(configuration)
    form.reset()
    val root = form.jComponent

    // The layout combo box is identified as the one offering an "Organic" item, not by its
    // position.
    val layouts = all(root, JComboBox::class.java).first { (0 until it.itemCount).any { i -> it.getItemAt(i) == "Organic" } }
    assertEquals("Organic", layouts.selectedItem)
    assertFalse(form.changed())

    checkBox(root, "Show grid by default").doClick()
    assertTrue(form.changed())
    // The click changes only the form; the configuration keeps false until apply.
    assertFalse(configuration.doShowGridByDefault())

    form.apply()
    assertTrue(configuration.doShowGridByDefault())
    // After apply, the form matches the configuration again, so it reports no change.
    assertFalse(form.changed())
  }

  @Test
  fun `reset drops edits that were not applied`() {
    val configuration = DiagramConfiguration()
    configuration.setLayoutAnimationDurationMillis(450)
    val form = DiagramSettingsForm(configuration)
    form.reset()
    val fields = all(form.jComponent, IntegerField::class.java)
    assertTrue(fields.any { it.value == 450 })
    // The same field instances stay in the list, so after reset the edited field must read 450
    // again.
    fields.first { it.value == 450 }.value = 900
    assertTrue(form.changed())
    form.reset()
    assertTrue(fields.any { it.value == 450 })
    // The unapplied 900 never reached the configuration.
    assertEquals(450, configuration.layoutAnimationDurationMillis)
  }

  @Test
  fun `reset shows animations off and the stored category switch choice, which apply keeps`() {
    val configuration = DiagramConfiguration()
    configuration.setAnimationsEnabled(false)
    configuration.setLayoutAnimationDurationMillis(700)
    configuration.setLayoutOnCategorySwitch(DiagramLayoutOnCategorySwitch.NONE)
    val form = DiagramSettingsForm(configuration)
    form.reset()
    // With animations off, the duration field (found by its value of 700) is disabled.
    assertFalse(all(form.jComponent, IntegerField::class.java).first { it.value == 700 }.isEnabled)
    form.apply()
    // Apply without edits keeps the stored NONE instead of replacing it.
    assertEquals(DiagramLayoutOnCategorySwitch.NONE, configuration.layoutOnCategorySwitch)
  }

  @Test
  fun `the page registered for the host edits the application configuration`() {
    val page = DiagramSettingsConfigurable()
    assertEquals("Diagrams", page.displayName)
    val component = page.createComponent()!!
    val grid = checkBox(component, "Show grid by default")
    // Reading the current value first lets the check pass whatever the application configuration
    // holds.
    val before = DiagramConfiguration.getInstance().doShowGridByDefault()
    grid.doClick()
    assertTrue(page.isModified)
    page.apply()
    assertEquals(!before, DiagramConfiguration.getInstance().doShowGridByDefault())
    page.disposeUIResources()
  }
}
