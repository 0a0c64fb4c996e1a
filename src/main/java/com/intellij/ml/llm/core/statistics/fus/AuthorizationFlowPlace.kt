/*
 * Names the UI places from which an authorization flow can start.
 */
package com.intellij.ml.llm.core.statistics.fus

enum class AuthorizationFlowPlace {
  AI_SETTINGS,
  AI_TOOLWINDOW,
}
