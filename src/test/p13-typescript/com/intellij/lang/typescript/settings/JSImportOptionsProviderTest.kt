/*
 * Drives the registered auto-import options page through its check boxes and checks what apply()
 * writes into JSApplicationSettings. A HostProject is opened first so the page has a project to
 * work on, then the page's Swing tree is searched for check boxes. One box is switched and
 * applied, then another, and the stored value of the TypeScript on-the-fly setting is compared
 * with its effective value.
 */
package com.intellij.lang.typescript.settings

import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.openapi.project.ProjectManager
import host.HostProject
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.nio.file.Path
import javax.swing.JCheckBox

class JSImportOptionsProviderTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Depth-first: a component adds itself when it is a check box, then the boxes of its children in
   * order; this keeps the boxes in on-screen order, so their indexes are stable.
   */
  private fun checkBoxes(component: Component): List<JCheckBox> =
    listOfNotNull(component as? JCheckBox) + ((component as? Container)?.components?.flatMap(::checkBoxes) ?: emptyList())

  @Test
  fun `auto-import page writes the TypeScript details for its project, in effect only while TypeScript auto-import is on`() {
    val project = HostProject(folder)
    ProjectManager.getInstance().projectOpened(project)
    val settings = JSApplicationSettings.getInstance()
    try {
      val page = Registry.extensionList("com.intellij.autoImportOptionsProvider").filterIsInstance<JSImportOptionsProvider>().single()
      // JavaScript: add imports, on completion, popup; TypeScript: add imports, on completion, popup, unambiguous on the fly
      val boxes = checkBoxes(page.createComponent()!!)
      // the host hands the page the first open project
      val pageProject = page.project
      // In the listed order, index 3 is the TypeScript "add imports" box and index 6 the
      // TypeScript "unambiguous on the fly" box.
      assertEquals(7, boxes.size)
      assertFalse(boxes[6].isSelected)

      boxes[6].isSelected = true
      // Ticking the box only marks the page modified; nothing is stored until apply().
      assertTrue(page.isModified)
      page.apply()
      assertTrue(settings.hasTSUnambiguousImportsOnTheFly(pageProject))
      assertTrue(settings.hasTSUnambiguousImportsOnTheFlyEffective(pageProject))

      // Clearing TypeScript auto-import disables the on-the-fly box at once without clearing it.
      // After apply, the stored flag stays true while its effective value turns false.
      boxes[3].isSelected = false
      assertFalse(boxes[6].isEnabled)
      page.apply()
      assertFalse(settings.isUseTypeScriptAutoImport)
      assertTrue(settings.hasTSUnambiguousImportsOnTheFly(pageProject))
      assertFalse(settings.hasTSUnambiguousImportsOnTheFlyEffective(pageProject))
    }
    finally {
      // JSApplicationSettings is application-wide, so the TypeScript auto-import switch is
      // restored here before the project is closed.
      settings.isUseTypeScriptAutoImport = true
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
