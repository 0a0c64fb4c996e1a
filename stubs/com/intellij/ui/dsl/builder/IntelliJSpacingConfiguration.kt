// Stand-in for the host platform's IntelliJSpacingConfiguration: the gaps of the UI DSL's layout, unscaled.
package com.intellij.ui.dsl.builder

open class IntelliJSpacingConfiguration {
  open val horizontalSmallGap: Int = 6
  open val horizontalDefaultGap: Int = 16
  open val verticalComponentGap: Int = 6
}
