// Stand-in for the DevTools protocol's CSS.takeCoverageDelta command: the rules used or not since the last take.
package org.jetbrains.wip.protocol.css

import com.google.gson.JsonObject
import org.jetbrains.wip.protocol.WipRequest

class TakeCoverageDelta : WipRequest<TakeCoverageDeltaResult>("CSS.takeCoverageDelta") {
  override fun readResult(result: JsonObject) = TakeCoverageDeltaResult(result)
}
