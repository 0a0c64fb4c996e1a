/*
 * Shows a modeless dialog with authorization, license, agreement and quota details.
 * createCenterPanel builds a coroutine scope that is cancelled when the dialog is disposed. It
 * hands that scope, the mutable auth state and the dialog itself to the panel builder, then wraps
 * the panel in a scroll pane. The getters below call getInstance on every access instead of
 * caching a service.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.license.AILicenseManager
import com.intellij.ml.llm.core.license.agreement.AiAgreementManager
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * MODELESS keeps the rest of the IDE usable while this dialog is open.
 */
class AIAssistantUIDialog(val project: Project, dialogTitle: String) : DialogWrapper(
    project,
    null,
    true,
    DialogWrapper.IdeModalityType.MODELESS,
    false
) {
    init {
        title = dialogTitle
        // The title is set first because init() builds the panel through createCenterPanel.
        init()
    }

    val authService
        get() = GrazieJbaAuthService.getInstance()

    val authState
        get() = authService.authState

    val licenseManager
        get() = AILicenseManager.getInstance()

    val agreementManager
        get() = AiAgreementManager.getInstance()

    override fun createCenterPanel(): JComponent {
        // Bound text cells collect their flows in this scope; it ends together with the dialog
        val cs = CoroutineScope(Dispatchers.Default)
        // Without this cancel, flow collectors would outlive the closed dialog.
        disposable.whenDisposed { cs.cancel() }

        val mutableAuthState = GrazieJbaAuthService.getInstance().mutableAuthState
        // Passing this lets nested builders read the dialog's service getters.
        val dialogPanel = panel(AIAssistantUIDialogCreateCenterPanelResultClosure(mutableAuthState, cs, this))

        return JBScrollPane(dialogPanel)
    }

}
