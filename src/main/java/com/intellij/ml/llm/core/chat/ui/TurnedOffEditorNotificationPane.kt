/*
 * Builds a warning-status editor notification panel with a turned-off message and can add a link
 * that re-checks access. Clicking the link disables it and refreshes the enabled flag in the given
 * coroutine scope. Back on the EDT it re-enables the link and re-reads the allowed level. If that
 * level is still one of the two IDE-license levels, it shows a try-again-later dialog.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.CommonBundle
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.AIAssistantAllowedLevelService
import com.intellij.ml.llm.core.AIAssistantKillSwitch
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.ClientProperty
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.JBUI
import javax.swing.SwingConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TurnedOffEditorNotificationPane(
    private val project: Project
) : EditorNotificationPanel(Status.Warning) {

    init {
        text = LLMBundle.message("panel.commercial.turned.off.disabled")
        myLabel.verticalTextPosition = SwingConstants.TOP
        // Places the editor separator border, read from this panel's client property, outside the
        // panel's existing border.
        border = JBUI.Borders.compound(ClientProperty.get(this, FileEditorManager.SEPARATOR_BORDER), border)
        // Empty visual paddings keep DSL layouts from adding extra insets around the panel.
        putClientProperty(DslComponentProperty.VISUAL_PADDINGS, UnscaledGaps.EMPTY)
    }

    /**
     * True only for the IdeLicense and IdeLicenseNotInitialized levels, read from the level
     * state's current value at call time.
     */
    fun isCheckAccessNeeded(): Boolean = project.service<AIAssistantAllowedLevelService>().level.value.let {
        it == AIAssistantKillSwitch.Level.IdeLicense ||
        it == AIAssistantKillSwitch.Level.IdeLicenseNotInitialized
    }

    fun addCheckAccess(panelScope: CoroutineScope){
        // lateinit lets the click handler refer to the label that createActionLabel is still
        // building.
        lateinit var checkAccess: HyperlinkLabel
        // Refreshes the AI flag in the background and reports on the EDT if access is still missing
        checkAccess = createActionLabel(LLMBundle.message("panel.commercial.turned.off.check.access")) {
            // The disabled state is a guard, so a second click can't start a parallel refresh.
            if (checkAccess.isEnabled) {
                checkAccess.isEnabled = false

                // Runs in the caller's panelScope; the refresh finishes before the level is read
                // again.
                panelScope.launch {
                    refreshAIEnabledFlag(project)

                    // Swing state and dialogs must be changed on the EDT.
                    withContext(Dispatchers.EDT) {
                        checkAccess.isEnabled = true

                        // A license level that remains after the refresh means access is still
                        // missing, so the user is told to try again.
                        if (isCheckAccessNeeded()) {
                            Messages.showDialog(
                                project,
                                LLMBundle.message("dialog.message.try.again.later"),
                                LLMBundle.message("dialog.title.access.could.not.verified"),
                                arrayOf(CommonBundle.message("button.without.mnemonic.close")),
                                0,
                                AIAssistantUIUtil.getMessageDialogIcon(checkAccess)
                            )
                        }
                    }
                }
            }
        }
    }
}
