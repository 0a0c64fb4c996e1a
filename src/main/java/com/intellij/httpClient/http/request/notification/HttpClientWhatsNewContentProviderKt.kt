/*
 * Builds the What's New file text from every registered content provider: a fixed title, then one
 * heading-plus-content section per provider, separated by blank lines.
 */
@file:JvmName("HttpClientWhatsNewContentProviderKt")

package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.extensions.ExtensionPointName

internal val EP_NAME: ExtensionPointName<HttpClientWhatsNewContentProvider> =
  ExtensionPointName("com.intellij.httpClient.whatsNewContentProvider")

private const val WHATS_NEW_FILE_NAME = "whats-new.http"

internal val LOG: Logger = logger<HttpClientWhatsNewContentService>()

internal fun getWhatsNewFileContent(): String {
  // With no providers, only the title prefix is returned.
  return EP_NAME.extensionList.joinToString(
    separator = "\n\n",
    prefix = "## New in HTTP Client\n\n",
  ) {
    """
      |## ${it.heading}
      |
      |${it.content}
    """.trimMargin()
  }
}
