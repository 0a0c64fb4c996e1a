// Stand-in for the DevTools protocol's result of CSS.takeCoverageDelta.
package org.jetbrains.wip.protocol.css

import com.google.gson.JsonObject

class TakeCoverageDeltaResult(private val json: JsonObject) {
  fun coverage(): List<RuleUsageValue> = json.getAsJsonArray("coverage").map { RuleUsageValue(it.asJsonObject) }
}
