@file:JvmName("LineDurationInfoKt")

package com.intellij.aqua.runners.playwright.js.duration

import jetbrains.buildServer.messages.serviceMessages.ServiceMessage

fun ServiceMessage.toLineDurationInfo(): LineDurationInfo? {
  val testId = attributes["id"] as String?
  val nodeId = attributes["nodeId"] as String?

  // Falls back to the node id when the test id is absent or not a number
  val id = testId?.toIntOrNull() ?: nodeId?.toIntOrNull()
  // Column, line and file are required, so a message missing any or with a non-numeric position
  // yields null.
  val column = (attributes["column"] as String?)?.toIntOrNull() ?: return null
  val line = (attributes["line"] as String?)?.toIntOrNull() ?: return null
  val filePath = attributes["file"] as String? ?: return null
  // Missing or non-numeric duration stays null rather than failing.
  val duration = (attributes["duration"] as String?)?.toLongOrNull()

  return LineDurationInfo(id, column, line, filePath, duration)
}
