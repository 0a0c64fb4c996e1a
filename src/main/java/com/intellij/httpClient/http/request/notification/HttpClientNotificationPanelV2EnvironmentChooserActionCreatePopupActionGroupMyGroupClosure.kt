package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAware

/**
 * The group of the environment popup; usable while indexing.
 */
internal class HttpClientNotificationPanelV2EnvironmentChooserActionCreatePopupActionGroupMyGroupClosure : DefaultActionGroup(), DumbAware
