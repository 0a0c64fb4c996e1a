// Stand-in for the DevTools protocol's Profiler.ScriptCoverage: the coverage of one script's functions.
package org.jetbrains.wip.protocol.profiler

import com.google.gson.JsonObject

class ScriptCoverageValue(private val json: JsonObject) {
  fun scriptId(): String = json["scriptId"].asString

  fun functions(): List<FunctionCoverageValue> = json.getAsJsonArray("functions").map { FunctionCoverageValue(it.asJsonObject) }
}
