// Stand-in for the DevTools protocol's Profiler.takePreciseCoverage command: the coverage of every script since the last take.
package org.jetbrains.wip.protocol.profiler

import com.google.gson.JsonObject
import org.jetbrains.wip.protocol.WipRequest

class TakePreciseCoverage : WipRequest<TakePreciseCoverageResult>("Profiler.takePreciseCoverage") {
  override fun readResult(result: JsonObject) = TakePreciseCoverageResult(result)
}
