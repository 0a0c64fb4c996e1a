/*
 * Populates a UI DSL panel for the AI Assistant debug dialog by handing each row and group to its
 * own builder object, in a fixed top-to-bottom order. The class is itself a (Panel) -> Unit, so an
 * instance can be passed wherever a panel-building lambda is expected. The auth-state flow,
 * coroutine scope and dialog it holds are forwarded only to the builders that take them.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ui.dsl.builder.Panel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Builds the content of the center panel of the AIAssistantUIDialog:
 * header rows, one state group per service and a group of debug actions.
 */
internal class AIAssistantUIDialogCreateCenterPanelResultClosure(
  private val mutableAuthState: MutableStateFlow<GrazieJbaAuthService.AuthState>,
  private val scope: CoroutineScope,
  private val dialog: AIAssistantUIDialog
) : (Panel) -> Unit {
  override fun invoke(center: Panel): Unit {
    center.row(init = AIAssistantUIDialogCreateCenterPanelResultClosure1x1)
    // This is the only header row that receives the shared auth-state flow.
    center.row(init = AIAssistantUIDialogCreateCenterPanelResultClosure1x2(mutableAuthState))
    center.row(init = AIAssistantUIDialogCreateCenterPanelResultClosure1x3)
    center.row(init = AIAssistantUIDialogCreateCenterPanelResultClosure1x4)
    center.group(title = "GrazieJbaAuthService State", init = AIAssistantUIDialogCreateCenterPanelResultClosure1x5(scope, dialog))
    center.group(title = "AILicenseManager State", init = AIAssistantUIDialogCreateCenterPanelResultClosure1x6(scope, dialog))
    // Unlike the other state groups, this builder receives only the scope and no dialog.
    center.group(title = "QuotaManager State", init = AIAssistantUIDialogCreateCenterPanelResultClosure1x7(scope))
    center.group(title = "AIAssistantAllowedLevelService State", init = AIAssistantUIDialogCreateCenterPanelResultClosure1x8(scope, dialog))
    // With indent = false, the action rows sit flush with the panel edge instead of being nested
    // like the state groups.
    center.group(title = "Actions", indent = false) {
          row(init = AIAssistantUIDialogCreateCenterPanelResultClosure1x9x1(dialog, scope))
          row(init = AIAssistantUIDialogCreateCenterPanelResultClosure1x9x2(scope, dialog))
          row(init = AIAssistantUIDialogCreateCenterPanelResultClosure1x9x3(dialog, scope))
          row(init = AIAssistantUIDialogCreateCenterPanelResultClosure1x9x4(scope, dialog))
          row(init = AIAssistantUIDialogCreateCenterPanelResultClosure1x9x5(scope, dialog))
          row(init = AIAssistantUIDialogCreateCenterPanelResultClosure1x9x6)
          row(init = AIAssistantUIDialogCreateCenterPanelResultClosure1x9x7(scope, dialog))
          // Unlike the other action rows, this one carries a leading label.
          row("Grazie log in error:", AIAssistantUIDialogCreateCenterPanelResultClosure1x9x8(dialog, scope))
        }

  }

}
