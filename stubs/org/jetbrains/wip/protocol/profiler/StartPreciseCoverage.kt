// Stand-in for the DevTools protocol's Profiler.startPreciseCoverage command: counts calls (callCount) per block (detailed).
package org.jetbrains.wip.protocol.profiler

import com.google.gson.JsonObject
import org.jetbrains.wip.protocol.WipRequest

class StartPreciseCoverage(private val callCount: Boolean, private val detailed: Boolean) : WipRequest<Unit>("Profiler.startPreciseCoverage") {
  override val params: JsonObject
    get() = JsonObject().apply {
      addProperty("callCount", callCount)
      addProperty("detailed", detailed)
    }

  override fun readResult(result: JsonObject) {}
}
