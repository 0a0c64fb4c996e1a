package com.intellij.swagger.core.codegen.ui

import org.jetbrains.annotations.Nls

/**
 * An entry of the codegen combo boxes: the text shown, the value stored in the configuration (empty
 * when there is none) and an optional tooltip.
 */
class SwItemModel(@Nls val presentableName: String, itemValue: String?, val hint: String? = null) {
  val itemValue: String = itemValue.orEmpty()

  override fun toString(): String = presentableName
}
