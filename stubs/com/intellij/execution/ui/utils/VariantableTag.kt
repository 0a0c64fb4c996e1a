// Stand-in for the host platform's VariantableTag (fragments DSL): an option with variants, each checked by and written to the settings.
package com.intellij.execution.ui.utils

class VariantableTag<Settings, V> {
  class Variant<Settings, V>(val id: V, val name: String, val setter: (Settings, Boolean) -> Unit, val checker: (Settings) -> Boolean)

  var visible: (Settings) -> Boolean = { true }
  var actionHint: String? = null
  val variants = mutableListOf<Variant<Settings, V>>()

  fun variant(id: V, name: String, setter: (Settings, Boolean) -> Unit, checker: (Settings) -> Boolean) {
    variants.add(Variant(id, name, setter, checker))
  }
}
