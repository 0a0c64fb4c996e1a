// Stand-in for the DevTools protocol's result of Profiler.takePreciseCoverage.
package org.jetbrains.wip.protocol.profiler

import com.google.gson.JsonObject

class TakePreciseCoverageResult(private val json: JsonObject) {
  fun result(): List<ScriptCoverageValue> = json.getAsJsonArray("result").map { ScriptCoverageValue(it.asJsonObject) }
}
