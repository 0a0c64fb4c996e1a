/*
 * Finds the status-bar widget factory with id "AIAssistant" among the registered extensions and
 * creates its widget for the project. The widget must show the disabled icon. The balloon content
 * is then built on its own, and its only button must offer activation.
 */
package com.intellij.ml.llm.core.chat.ui.statusbar

import com.intellij.ml.llm.MLLlmIcons
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.util.ui.UIUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.SwingUtilities

class AIAssistantStatusBarWidgetTest {
  @Test
  fun `behind the licence check the status bar shows the assistant off and offers activation`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val factory = ExtensionPointName.create<StatusBarWidgetFactory>("com.intellij.statusBarWidgetFactory")
      .extensionList.single { it.id == "AIAssistant" }
    // The cast fails if the widget is not a CustomStatusBarWidget; the next line also requires its
    // component to be a JLabel.
    val widget = factory.createWidget(project) as CustomStatusBarWidget
    // assertSame compares icon identity, so the very same disabled icon object is expected.
    assertSame(MLLlmIcons.AiAssistantDisabled, (widget.component as JLabel).icon)

    // The callback is empty; only the buttons of the panel are inspected.
    val balloon = AIAssistantStatusBarBalloonContent(project) {}
    val buttons = mutableListOf<String>()
    UIUtil.forEachComponentInHierarchy(balloon.panel) { if (it is JButton) buttons.add(it.text) }
    assertEquals(listOf("Activate AI Assistant"), buttons)
    // The widget is disposed on the event thread at the end.
    SwingUtilities.invokeAndWait { widget.dispose() }
  }
}
