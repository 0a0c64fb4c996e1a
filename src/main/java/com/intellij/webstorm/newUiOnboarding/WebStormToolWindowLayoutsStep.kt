/*
 * Extends the platform tool window layouts step, setting its help topic to null.
 */
package com.intellij.webstorm.newUiOnboarding

import com.intellij.platform.ide.newUiOnboarding.steps.ToolWindowLayoutsStep

private class WebStormToolWindowLayoutsStep : ToolWindowLayoutsStep() {
  override val ideHelpTopic: String? = null
}
