// Stand-in for the host platform's VariantableTag (fragments DSL): an option with variants, each checked by and written to the settings.
package com.intellij.execution.ui.utils

import com.intellij.openapi.ui.ValidationInfo

class VariantableTag<Settings, V> {
  class Variant<Settings, V>(val id: V, val name: String, val actionHint: String?, val description: String?,
                             val isSelected: (Settings) -> Boolean, val setter: (Settings, Boolean) -> Unit,
                             val validator: (Settings) -> ValidationInfo?)

  var visible: (Settings) -> Boolean = { true }
  var actionHint: String? = null
  val variants = mutableListOf<Variant<Settings, V>>()

  /** A variant without a setter writes nothing when chosen; its validator checks the settings while it is chosen. */
  fun variant(id: V, name: String, actionHint: String? = null, description: String? = null,
              isSelected: (Settings) -> Boolean, setter: (Settings, Boolean) -> Unit = { _, _ -> },
              validator: (Settings) -> ValidationInfo? = { null }) {
    variants.add(Variant(id, name, actionHint, description, isSelected, setter, validator))
  }
}
