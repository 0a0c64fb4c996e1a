// Stand-in for the DevTools protocol's Profiler.FunctionCoverage: the ranges of one function, the function's own first.
package org.jetbrains.wip.protocol.profiler

import com.google.gson.JsonObject

class FunctionCoverageValue(private val json: JsonObject) {
  fun ranges(): List<CoverageRangeValue> = json.getAsJsonArray("ranges").map { CoverageRangeValue(it.asJsonObject) }
}
