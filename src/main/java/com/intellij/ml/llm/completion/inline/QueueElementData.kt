/*
 * Queue metadata with a name; update keeps the lower level and any high-priority flag.
 */
package com.intellij.ml.llm.completion.inline

class QueueElementData(
  val name: String,
  var isHighPriorityElement: Boolean,
  var level: Int,
) {
  fun update(other: QueueElementData) {
    level = minOf(level, other.level)
    isHighPriorityElement = isHighPriorityElement || other.isHighPriorityElement
  }
}
