/*
 * Opens a folder as a project and fires the Cypress.Open action's update with an event that
 * carries only that project. It then reads whether the action ended enabled and visible, once for
 * a folder with a config and once for an empty one.
 */
package com.intellij.aqua.runners.cypress.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The registered "cypress open" action shows only in a project that holds a Cypress config file. */
class CypressOpenActionTest {
  private fun updatedPresentation(dir: Path): Presentation {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    // The data context answers only the PROJECT key and returns null for every other key, so
    // update decides from the project alone.
    val e = AnActionEvent.createFromDataContext("ProjectViewPopup", null, DataContext { if (it == CommonDataKeys.PROJECT.name) project else null })
    ActionManager.getInstance().getAction("Cypress.Open").update(e)
    return e.presentation
  }

  @Test
  fun `the action shows in a project with a cypress config file and not in one without`(@TempDir dir: Path) {
    // The config sits one folder below the project root, in with/e2e, so a config below the root
    // must count too.
    val e2e = Files.createDirectories(dir.resolve("with/e2e"))
    Files.writeString(e2e.resolve("cypress.config.js"), "module.exports = {};\n")
    assertTrue(updatedPresentation(dir.resolve("with")).isEnabledAndVisible)
    assertFalse(updatedPresentation(Files.createDirectories(dir.resolve("without"))).isEnabledAndVisible)
  }
}
