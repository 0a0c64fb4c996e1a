/*
 * Supplies the product's fixed web addresses and identifiers by overriding properties of a shared
 * base class, and each getter builds a new Url from a constant string every time it is read.
 */
package com.intellij.webstorm.customization

import com.intellij.platform.ide.impl.customization.BaseJetBrainsExternalProductResourceUrls
import com.intellij.util.Url
import com.intellij.util.Urls

class WebStormExternalResourceUrls : BaseJetBrainsExternalProductResourceUrls() {
  /**
   * Urls.newFromEncoded treats its argument as already percent-encoded, so any address added or
   * changed in this class must be encoded beforehand.
   */
  override val baseWebHelpUrl: Url
    get() = Urls.newFromEncoded("https://www.ide-vendor.example/webstorm/webhelp/")

  override val gettingStartedPageUrl: Url
    get() = Urls.newFromEncoded("https://www.ide-vendor.example/webstorm/learn/")

  override val keyboardShortcutsPdfUrl: Url
    get() = Urls.newFromEncoded("https://www.ide-vendor.example/webstorm/documentation/WebStorm_ReferenceCard.pdf")

  override val shortProductNameUsedInForms: String
    get() = "WebStorm"

  override val youtrackProjectId: String
    get() = "WEB"

  override val productPageUrl: Url
    get() = Urls.newFromEncoded("https://www.ide-vendor.example/webstorm/")

  override val youTubeChannelUrl: Url
    get() = Urls.newFromEncoded("https://www.youtube.com/playlist?list=PLQ176FUIyIUYnLuYVKM6JhVd6ukPgzdW7")

  /**
   * This getter returns a constant and checks no condition or setting.
   */
  override val useInIdeGeneralFeedback: Boolean
    get() = true

  override val basePatchDownloadUrl: Url
    get() = Urls.newFromEncoded("https://download.ide-vendor.example/webstorm/")
}
