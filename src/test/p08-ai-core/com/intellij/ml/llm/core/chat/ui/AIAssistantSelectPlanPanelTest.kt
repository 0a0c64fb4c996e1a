/*
 * Builds the plan-selection panel on the event thread and collects the texts of its visible
 * buttons in hierarchy order. Exactly the buy and activate choices are expected, in that order.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.util.ui.UIUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.SwingUtilities

class AIAssistantSelectPlanPanelTest {
  @Test
  fun `behind the licence check the plan panel offers buying and activating a subscription only`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val shown = mutableListOf<String>()
    SwingUtilities.invokeAndWait {
      val panel = AIAssistantSelectPlanPanel(project)
      // Invisible buttons are skipped, so hidden plan options do not count.
      UIUtil.forEachComponentInHierarchy(panel) { if (it is JButton && it.isVisible) shown.add(it.text) }
      // The panel is disposed inside the same event-thread block that created it.
      panel.dispose()
    }
    assertEquals(listOf("Buy AI Assistant", "Activate Subscription"), shown)
  }
}
