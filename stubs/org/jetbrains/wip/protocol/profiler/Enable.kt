// Stand-in for the DevTools protocol's Profiler.enable command.
package org.jetbrains.wip.protocol.profiler

import com.google.gson.JsonObject
import org.jetbrains.wip.protocol.WipRequest

class Enable : WipRequest<Unit>("Profiler.enable") {
  override fun readResult(result: JsonObject) {}
}
