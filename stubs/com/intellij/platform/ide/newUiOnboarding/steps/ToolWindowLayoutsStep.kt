// Stand-in for the host platform's new-UI onboarding step that shows tool window layouts.
package com.intellij.platform.ide.newUiOnboarding.steps

open class ToolWindowLayoutsStep {
  open val ideHelpTopic: String? = null
}
