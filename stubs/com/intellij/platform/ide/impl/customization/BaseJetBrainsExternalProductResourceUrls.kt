// Stand-in for the host platform's base of a product's external resource addresses (help, downloads, feedback).
package com.intellij.platform.ide.impl.customization

import com.intellij.util.Url

abstract class BaseJetBrainsExternalProductResourceUrls {
  abstract val baseWebHelpUrl: Url
  abstract val gettingStartedPageUrl: Url
  abstract val keyboardShortcutsPdfUrl: Url
  abstract val shortProductNameUsedInForms: String
  abstract val youtrackProjectId: String
  abstract val productPageUrl: Url
  abstract val youTubeChannelUrl: Url
  abstract val useInIdeGeneralFeedback: Boolean
  abstract val basePatchDownloadUrl: Url
}
