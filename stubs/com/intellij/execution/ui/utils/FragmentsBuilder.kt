// Stand-in for the host platform's FragmentsBuilder (fragments DSL): collects the fragments of a settings editor.
package com.intellij.execution.ui.utils

import com.intellij.execution.ui.NestedGroupFragment
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.TagButton
import javax.swing.JComponent

class FragmentsBuilder<Settings>(val title: String?, val id: String,
                                 private val extenders: List<FragmentsDslBuilderExtender<Settings>> = emptyList()) {
  /** The fragments in order: a plain fragment is built when the editor's list is built, the others when added. */
  private val myFragments = mutableListOf<() -> SettingsEditorFragment<Settings, *>>()

  fun <Component : JComponent> fragment(id: String, component: Component, setup: Fragment<Settings, Component>.() -> Unit): Fragment<Settings, Component> =
    Fragment<Settings, Component>(id, component).apply(setup).also { myFragments.add(it::build) }

  /** A fragment made elsewhere, added as it is. */
  fun <F : SettingsEditorFragment<Settings, *>> customFragment(fragment: F): F = fragment.also { myFragments.add { it } }

  /** A group of fragments shown together, its children built by its own builder. */
  fun group(id: String, name: String, setup: Group<Settings>.() -> Unit): NestedGroupFragment<Settings> {
    val group = Group<Settings>().apply(setup)
    val fragment = object : NestedGroupFragment<Settings>(id, name, group.group, { group.visible(it) }) {
      override fun createChildren(): List<SettingsEditorFragment<Settings, *>> =
        FragmentsBuilder<Settings>(null, "${this@FragmentsBuilder.id}.$id", extenders).apply(group.children).build()

      override fun getChildrenGroupName(): String? = group.childrenGroupName
    }
    fragment.actionHint = group.actionHint
    return customFragment(fragment)
  }

  /** An option with variants, shown as a tag naming the chosen variant; the first variant stands for the removed tag. */
  fun <V> variantableTag(id: String, name: String, setup: VariantableTag<Settings, V>.() -> Unit): SettingsEditorFragment<Settings, TagButton> {
    val tag = VariantableTag<Settings, V>().apply(setup)
    var chosen: VariantableTag.Variant<Settings, V>? = null
    val fragment = Fragment<Settings, TagButton>(id, TagButton(name) {}).apply {
      this.name = name
      reset = { settings, _ -> chosen = tag.variants.firstOrNull { it.isSelected(settings) } }
      apply = { settings, button ->
        val applied = if (button.isVisible) chosen else tag.variants.firstOrNull()
        tag.variants.forEach { it.setter(settings, it === applied) }
      }
      visible = { tag.visible(it) }
      actionHint = tag.actionHint
    }.build()
    return customFragment(fragment)
  }

  /** An on/off option shown as a tag button: shown while the option is on, and the option is on while it shows. */
  fun tag(id: String, name: String, setup: Tag<Settings>.() -> Unit): SettingsEditorFragment<Settings, com.intellij.execution.ui.TagButton> {
    val tag = Tag<Settings>(id).apply(setup)
    val fragment = Fragment<Settings, com.intellij.execution.ui.TagButton>(id, com.intellij.execution.ui.TagButton(name) {}).apply {
      this.name = name
      reset = { settings, button -> button.isVisible = tag.getter(settings) }
      apply = { settings, button -> tag.setter(settings, button.isVisible) }
      visible = { tag.getter(it) }
      actionHint = tag.actionHint
      actionDescription = tag.actionDescription
    }
    return customFragment(fragment.build())
  }

  fun build(): MutableList<SettingsEditorFragment<Settings, *>> {
    extenders.forEach { it.extend(this) }
    return myFragments.mapTo(mutableListOf()) { it() }
  }
}
