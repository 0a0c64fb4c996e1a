/*
 * Runs licence-related AI Assistant actions and panels in a project launched on a temporary
 * folder. `perform` installs a test dialog that records each dialog message in the shared `shown`
 * list and returns the given answer, then invokes a registered action by id with a context holding
 * only the project. Because of this, the order matters: the test dialog must be set before the
 * action runs, and `reset` clears it after every test. `buttons` reads the visible button labels
 * of a built panel, and the panel tests build and dispose each panel on the event dispatch thread.
 */
package com.intellij.ml.llm.core.actions

import com.intellij.ml.llm.core.chat.ui.AIAssistantOutOfPromptsPanel
import com.intellij.ml.llm.core.chat.ui.AIAssistantTrialIsOverPanel
import com.intellij.ml.llm.core.license.agreement.AIAgreementListener
import com.intellij.ml.llm.core.license.agreement.AiAgreementManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.util.ui.UIUtil
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.SwingUtilities

class AIAssistantLicenceActionsTest {
  /**
   * Messages of the dialogs shown through the test dialog, in order. It starts empty in each test
   * because JUnit Jupiter creates a new instance per test method.
   */
  private val shown = mutableListOf<String>()

  private fun perform(project: Project, id: String, answer: Int) {
    // A dialog opened by the action gets its answer from TestDialogManager, so the lambda must be
    // in place before actionPerformed. Each message is recorded, and the dialog returns `answer`,
    // for example Messages.OK.
    TestDialogManager.setTestDialog(TestDialog { shown.add(it); answer })
    val action = ActionManager.getInstance().getAction(id)
    // The event has no input event and uses the place "test". Its data context answers only with
    // the project.
    action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "test", SimpleDataContext.getProjectContext(project)))
  }

  private fun buttons(panel: JComponent): List<String> {
    val texts = mutableListOf<String>()
    // Only visible buttons are collected, in the order the hierarchy walk visits them, which is
    // the order the expected lists rely on.
    UIUtil.forEachComponentInHierarchy(panel) { if (it is JButton && it.isVisible) texts.add(it.text) }
    return texts
  }

  @AfterEach
  fun reset() {
    // Clearing the test dialog stops a later test's dialogs from being answered by, and recorded
    // into, this test's lambda.
    TestDialogManager.setTestDialog(null)
  }

  @Test
  fun `behind the licence check show-AI-enabled says disabled and the subscription page opens with no screen`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    perform(project, "AIAssistant.ShowAiEnabled", Messages.OK)
    // Show-AI-enabled opens exactly one message dialog with this text.
    assertEquals(listOf("AI features are disabled for this licence."), shown)
    perform(project, "AIAssistant.ManageSubscription", Messages.OK)
    // Managing the subscription adds no dialog, so the count stays at the one message from before.
    assertEquals(1, shown.size)
  }

  @Test
  fun `the registered show-agreement action accepts the agreement when the user agrees`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = AiAgreementManager.getInstance()
    try {
      // Dropping the agreement first means any acceptance seen below can only come from the
      // action.
      manager.dropAiAgreement()
      perform(project, "AIAssistant.ShowAgreement", Messages.OK)
      assertEquals(1, shown.size)
      // The single dialog answered with OK is what leaves the latest agreement accepted.
      assertTrue(manager.isLatestAIAgreementAccepted())
    }
    finally {
      manager.dropAiAgreement()
      // After dropping the agreement again, the status-changed event tells listeners on the
      // application bus about it.
      ApplicationManager.getApplication().messageBus.syncPublisher(AIAgreementListener.TOPIC).statusChanged()
    }
  }

  @Test
  fun `the trial-over panel offers buying and activating, the out-of-prompts panel a refresh`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    SwingUtilities.invokeAndWait {
      val trialOver = AIAssistantTrialIsOverPanel(project)
      // The trial-over panel shows exactly these two visible buttons, in this order.
      assertEquals(listOf("Buy AI Assistant", "Activate Subscription"), buttons(trialOver))
      trialOver.dispose()
      val outOfPrompts = AIAssistantOutOfPromptsPanel(project)
      assertEquals(listOf("Refresh"), buttons(outOfPrompts))
      outOfPrompts.dispose()
    }
  }
}
