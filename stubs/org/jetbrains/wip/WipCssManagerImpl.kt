// Stand-in for the DevTools protocol client's CSS manager: enables the CSS domain and keeps the style sheets it reports.
package org.jetbrains.wip

import com.google.gson.JsonObject
import com.intellij.util.Urls
import org.jetbrains.wip.org.jetbrains.wip.WipCssManager
import java.util.concurrent.ConcurrentHashMap

class WipCssManagerImpl(private val vm: NodeWipVmImpl) : WipCssManager {
  override val idToStyleSheet: MutableMap<String, WipStyleSheet> = ConcurrentHashMap()

  override fun enable() {
    // a browser's CSS domain works over its DOM domain, which must be on first
    vm.send("DOM.enable")
    vm.send("CSS.enable")
  }

  internal fun styleSheetAdded(header: JsonObject) {
    idToStyleSheet[header["styleSheetId"].asString] = WipStyleSheet(Urls.newFromIdea(header["sourceURL"].asString))
  }
}
