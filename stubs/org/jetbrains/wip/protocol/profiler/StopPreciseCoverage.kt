// Stand-in for the DevTools protocol's Profiler.stopPreciseCoverage command.
package org.jetbrains.wip.protocol.profiler

import com.google.gson.JsonObject
import org.jetbrains.wip.protocol.WipRequest

class StopPreciseCoverage : WipRequest<Unit>("Profiler.stopPreciseCoverage") {
  override fun readResult(result: JsonObject) {}
}
