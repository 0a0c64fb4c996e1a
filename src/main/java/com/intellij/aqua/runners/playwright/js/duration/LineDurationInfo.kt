/*
 * Source position of a test or step, with an optional id and duration.
 */
package com.intellij.aqua.runners.playwright.js.duration

data class LineDurationInfo(
  val id: Int?,
  val column: Int,
  val line: Int,
  val filePath: String,
  val duration: Long? = null
)
