// Stand-in for the DevTools protocol's Page.navigate command: opens the URL in the page.
package org.jetbrains.wip.protocol.page

import com.google.gson.JsonObject
import org.jetbrains.wip.protocol.WipRequest

class Navigate(private val url: String) : WipRequest<Unit>("Page.navigate") {
  override val params: JsonObject
    get() = JsonObject().apply { addProperty("url", url) }

  override fun readResult(result: JsonObject) {}
}
