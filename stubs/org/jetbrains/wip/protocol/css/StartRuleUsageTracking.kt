// Stand-in for the DevTools protocol's CSS.startRuleUsageTracking command.
package org.jetbrains.wip.protocol.css

import com.google.gson.JsonObject
import org.jetbrains.wip.protocol.WipRequest

class StartRuleUsageTracking : WipRequest<Unit>("CSS.startRuleUsageTracking") {
  override fun readResult(result: JsonObject) {}
}
