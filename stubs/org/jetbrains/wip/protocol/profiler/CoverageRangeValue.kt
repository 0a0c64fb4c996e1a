// Stand-in for the DevTools protocol's Profiler.CoverageRange: a range of a script's source and how often it ran.
package org.jetbrains.wip.protocol.profiler

import com.google.gson.JsonObject

class CoverageRangeValue(json: JsonObject) {
  val startOffset: Int = json["startOffset"].asInt
  val endOffset: Int = json["endOffset"].asInt
  val count: Int = json["count"].asInt
}
