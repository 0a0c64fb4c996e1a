/*
 * Lists the places where visual editing can start, each with a string id.
 */
package com.intellij.swagger.core

enum class SwStatisticsVisualEditingPlace(val id: String) {
  GUTTER("gutter"),
  INTENTION("intention"),
  UNKNOWN("unknown")
}
