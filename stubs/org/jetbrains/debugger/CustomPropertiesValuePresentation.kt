// Stand-in for the script debugger's CustomPropertiesValuePresentation: an object shown by its class name and chosen properties.
package org.jetbrains.debugger

import com.intellij.xdebugger.frame.presentation.XValuePresentation
import org.jetbrains.debugger.values.ObjectValue

class CustomPropertiesValuePresentation(private val value: ObjectValue, private val properties: List<Variable>) : XValuePresentation() {
  override fun renderValue(renderer: XValueTextRenderer) {
    renderer.renderComment(value.className ?: "Object")
    renderer.renderSpecialSymbol(" {")
    properties.forEachIndexed { index, property ->
      if (index > 0) renderer.renderSpecialSymbol(", ")
      renderer.renderValue(property.name)
      renderer.renderSpecialSymbol(": ")
      renderer.renderValue(property.value?.valueString ?: "")
    }
    renderer.renderSpecialSymbol("}")
  }
}
