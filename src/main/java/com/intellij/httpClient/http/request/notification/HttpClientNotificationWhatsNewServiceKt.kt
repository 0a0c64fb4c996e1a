/*
 * Version constants and a file check; the service needs the stored version below CURRENT_VERSION
 * and the file present.
 */
@file:JvmName("HttpClientNotificationWhatsNewServiceKt")

package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.http.request.HttpRequestCollectionProvider

private const val WHATS_NEW_FILE_NAME = "whats-new.http"
internal const val CURRENT_VERSION = 4
internal const val PROPERTY_NAME = "http.client.last.whats.new.version"

/**
 * False when the collection folder is null or lacks whats-new.http.
 */
internal fun hasWhatsNewFile(): Boolean =
  HttpRequestCollectionProvider.getCollectionFolder()?.findChild(WHATS_NEW_FILE_NAME) != null
