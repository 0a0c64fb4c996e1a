/*
 * Tests the services popup with a toggle callback and a checked predicate that share one mutable
 * set. The popup's list step shows a check icon for each service the predicate accepts. Choosing
 * an item calls the toggle and leaves the popup open with fresh icons. A second popup with ten
 * services checks the switch from mnemonics to speed search.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class DockerServicesPopupTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Casts the popup's list step to a string step so the test can ask it for icons and search
   * flags; the cast is unchecked because generic types are erased at run time.
   */
  @Suppress("UNCHECKED_CAST")
  private val DockerServicesPopup.step get() = listStep as BaseListPopupStep<String>

  @Test
  fun `choosing a service toggles it and keeps the popup open with the new check marks`() {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val checked = mutableSetOf("db")
    // The toggle removes a name that is present or adds one that is absent, and the predicate
    // reads the same set, so each choice flips the icon for that name.
    val popup = DockerServicesPopup(project, linkedSetOf("db", "web"), { if (!checked.remove(it)) checked.add(it) }, { it in checked })
    assertEquals(AllIcons.Actions.Checked, popup.step.getIconFor("db"))
    assertNotEquals(AllIcons.Actions.Checked, popup.step.getIconFor("web"))

    // Index 1 is "web", because a linked set keeps insertion order.
    popup.choose(1)
    assertEquals(setOf("db", "web"), checked)
    assertEquals(AllIcons.Actions.Checked, popup.step.getIconFor("web"))
    assertFalse(popup.isDisposed)
    // speed search (and no mnemonics) from ten services on
    assertFalse(popup.step.isSpeedSearchEnabled)
    // The names s1 to s10 make ten services, while the two-service popup above has speed search
    // off.
    val long = DockerServicesPopup(project, (1..10).map { "s$it" }.toSet(), {}, { false })
    assertTrue(long.step.isSpeedSearchEnabled && !long.step.isMnemonicsNavigationEnabled)
  }
}
