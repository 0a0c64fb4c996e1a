/*
 * Marks notification panels that also supply context data to actions.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.actionSystem.DataProvider

interface HttpClientNotificationPanel : DataProvider
