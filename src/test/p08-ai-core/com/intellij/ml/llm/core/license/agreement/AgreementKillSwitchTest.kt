/*
 * Walks the AI agreement kill switch through four states: dropped, shown without acceptance,
 * accepted, and dropped again. After each change to the agreement, the test publishes
 * statusChanged on the application bus and only then reads the switch's level. Acceptance moves
 * this one switch to Allowed, while the assistant's overall level stays at the licence check.
 */
package com.intellij.ml.llm.core.license.agreement

import com.intellij.ide.gdpr.EndUserAgreement
import com.intellij.ml.llm.core.AIAssistantKillSwitch
import com.intellij.ml.llm.core.getAssistantAllowedLevel
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class AgreementKillSwitchTest {
  /**
   * Announces an agreement change on AIAgreementListener.TOPIC; it is called after every change
   * and before the level is read.
   */
  private fun changed() = ApplicationManager.getApplication().messageBus.syncPublisher(AIAgreementListener.TOPIC).statusChanged()

  @Test
  fun `the agreement switch keeps the assistant off until the agreement is accepted, declining changes nothing, and the licence check stays first`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = AiAgreementManager.getInstance()
    // The switch is found by class name among the registered kill switches, and single fails if
    // none or more than one matches.
    val agreementSwitch = AIAssistantKillSwitch.EP_NAME.extensionList.single { it.javaClass.simpleName == "AIAgreementKillSwitch" }
    try {
      manager.dropAiAgreement()
      changed()
      assertEquals(AIAssistantKillSwitch.Level.Agreement, agreementSwitch.getLevel(project))

      val show = ActionManager.getInstance().getAction("AIAssistant.ShowAgreement")
      // Showing the agreement without accepting it leaves the agreement unaccepted and the switch
      // unchanged.
      show.actionPerformed(AnActionEvent.createFromAnAction(show, null, "test", SimpleDataContext.getProjectContext(project)))
      assertFalse(manager.isLatestAIAgreementAccepted())
      assertEquals(AIAssistantKillSwitch.Level.Agreement, agreementSwitch.getLevel(project))

      // Acceptance is recorded through EndUserAgreement, using the aiEua document read from the
      // test resources.
      EndUserAgreement.setAccepted(EndUserAgreement.Document("aiEua", javaClass.getResourceAsStream("/aiEua.html")!!.readAllBytes().decodeToString()))
      changed()
      assertTrue(manager.isLatestAIAgreementAccepted())
      assertEquals(AIAssistantKillSwitch.Level.Allowed, agreementSwitch.getLevel(project))
      // getAssistantAllowedLevel still reports the licence level, so the licence switch takes
      // precedence over the now allowed agreement.
      assertEquals(AIAssistantKillSwitch.Level.IdeLicenseNotInitialized, getAssistantAllowedLevel(project))
    }
    finally {
      // Drops the agreement again whatever happened, so other tests start without it.
      manager.dropAiAgreement()
      changed()
    }
    // This check runs after the cleanup and shows that dropping the agreement took effect.
    assertEquals(AIAssistantKillSwitch.Level.Agreement, agreementSwitch.getLevel(project))
  }
}
