/*
 * Opens the IDE registration dialog by running a registration action with a data context that
 * carries the product code, message and flags, and then calls onClose once the user is done with
 * it. Normally it spots the new dialog window and waits for it to close. On a remote dev host it
 * instead polls license or account state for up to ten minutes. refreshAIEnabledFlag requests
 * revalidation, waits for the kill switch to allow the assistant, then starts license and auth
 * rechecks.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.idea.AppMode
import com.intellij.ml.llm.core.AIAssistantKillSwitch
import com.intellij.ml.llm.core.isAssistantAllowed
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.license.AIIdeLicenseKillSwitch
import com.intellij.ml.llm.core.license.AILicenseManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapperDialog
import com.intellij.ui.JBAccountInfoService
import java.awt.Window
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

fun CoroutineScope.openLicenseDialog(productCode: String, purpose: LicenseDialogPurpose, message: String = "", onClose: () -> Unit) {
    // Taken before register runs, so the dialog the action opens is not in this list;
    // registerNewDialogClose treats a DialogWrapperDialog missing from it as the new one.
    val dialogsOpenedBefore = Window.getWindows().filter { it is DialogWrapperDialog }
    async {
        if (AppMode.isRemoteDevHost())
            registerRemDevDialogClose(purpose, onClose)
        else
            registerNewDialogClose(dialogsOpenedBefore, onClose)
    }
    // fetchOnStart is true only for the LICENSE purpose.
    register(productCode, message, false, purpose == LicenseDialogPurpose.LICENSE)
}

suspend fun refreshAIEnabledFlag(project: Project, timeout: Duration = 5.seconds) {
    // register runs the action synchronously, so from this suspend function it is wrapped in
    // blockingContext.
    blockingContext {
        register(requestRevalidate = true)
    }
    // Polls once a second; on timeout withTimeoutOrNull returns null and the rechecks below still
    // run, so the default 5 seconds allows about five checks.
    withTimeoutOrNull(timeout) {
        while (AIIdeLicenseKillSwitch().getLevel(null) != AIAssistantKillSwitch.Level.Allowed) {
            delay(1.seconds)
        }
    }
    isAssistantAllowed(project)
    AILicenseManager.getInstance().recheckLicense()
    GrazieJbaAuthService.getInstance().scheduleRecheckAuthState()
}

private suspend fun registerRemDevDialogClose(purpose: LicenseDialogPurpose, onClose: () -> Unit) {
    if (!AppMode.isRemoteDevHost()) return
    try {
        withTimeoutOrNull(10.minutes) {
            while (true) {
                val check = when (purpose) {
                    // For LICENSE, waiting ends once the license state is non-empty; for any other
                    // purpose it ends once an account id token exists.
                    LicenseDialogPurpose.LICENSE -> !AILicenseManager.getInstance().licenseState.value.isEmpty()
                    else -> JBAccountInfoService.getInstance()?.idToken != null
                }
                if (check) break
                delay(1.seconds)
            }
        }
    } finally {
        // In finally, so onClose runs after success, after the ten-minute timeout, and on
        // cancellation.
        onClose()
    }
}

// Polls until a dialog that was not open before appears, then calls onClose when it is closed.
private suspend fun registerNewDialogClose(dialogsOpenedBefore: List<Window>, onClose: () -> Unit) {
    while (true) {
        // Takes the first DialogWrapperDialog not in the snapshot; with none, it retries every 100
        // ms.
        val newDialog = Window.getWindows().firstOrNull { !dialogsOpenedBefore.contains(it) && it is DialogWrapperDialog }
        if (newDialog != null) {
            newDialog.addWindowListener(object : WindowAdapter() {
                override fun windowClosed(e: WindowEvent) {
                    onClose()
                }
            })
            break
        } else {
            delay(100)
        }
    }
}

private fun register(productCode: String? = null, message: String? = null, requestRevalidate: Boolean = false, fetchOnStart: Boolean = true) {
    val manager = ActionManager.getInstance()
    // Prefers RegisterPlugins and falls back to Register; if neither exists, nothing is invoked.
    val action = manager?.getAction("RegisterPlugins") ?: manager?.getAction("Register")
    val dataContext = dataContext(productCode, message, requestRevalidate, fetchOnStart)
    action?.actionPerformed(AnActionEvent.createFromDataContext("", Presentation(), dataContext))
}

/**
 * Answers only the four register keys; any other data id yields null.
 */
private fun dataContext(
    productCode: String? = null,
    message: String? = null,
    requestRevalidate: Boolean,
    fetchOnStart: Boolean
): DataContext = DataContext { id ->
    @Suppress("DEPRECATION")
    when (id) {
        "register.product-descriptor.code" -> productCode
        "register.message" -> message
        "register.request.revalidate" -> requestRevalidate
        "register.fetch.on.start" -> fetchOnStart
        else -> null
    }
}
