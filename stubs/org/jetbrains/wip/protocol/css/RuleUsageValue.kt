// Stand-in for the DevTools protocol's CSS.RuleUsage: a rule's range in its style sheet and whether it was used.
package org.jetbrains.wip.protocol.css

import com.google.gson.JsonObject

class RuleUsageValue(private val json: JsonObject) {
  fun styleSheetId(): String = json["styleSheetId"].asString

  val startOffset: Double = json["startOffset"].asDouble
  val endOffset: Double = json["endOffset"].asDouble
  val used: Boolean = json["used"].asBoolean
}
