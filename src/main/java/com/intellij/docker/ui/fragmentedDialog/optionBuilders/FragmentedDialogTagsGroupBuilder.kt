/*
 * Builds a dialog option group in which several tag buttons share one panel slot, and only the
 * selected tag's button is shown. Each tag() call wraps a boolean option around a button that has
 * no close button and no key handling. Its selection callback records that tag as selected,
 * refills the panel with that button alone and hides the others. The built group repeats this
 * choice whenever visibility is refreshed.
 */
package com.intellij.docker.ui.fragmentedDialog.optionBuilders

import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogDsl
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogOptionsGroup
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialogRemovableOption
import com.intellij.execution.ui.TagButton
import com.intellij.openapi.wm.IdeFocusManager
import org.jetbrains.annotations.Nls
import java.awt.Dimension
import java.awt.FlowLayout
import java.util.Locale
import javax.swing.JComponent
import javax.swing.JPanel

@FragmentedDialogDsl
open class FragmentedDialogTagsGroupBuilder<S>(private val settings: S, @Nls private val name: String, private val userActivityListener: FragmentedDialog.UserActivityListener) :
    FragmentedDialogOptionBuilder<JPanel, S>() {
  /**
   * Centered flow layout with no gaps; deselectAllButSelected clears and refills it, so it holds
   * only the selected tag's button.
   */
  private val myPanel: JPanel = JPanel(FlowLayout(FlowLayout.CENTER, 0, 0))
  internal val myTags = mutableListOf<FragmentedDialogRemovableOption<TagButton, S>>()
  /**
   * Reading this before any tag callback or refresh has set it would throw, so
   * getFocusableComponent checks isInitialized first.
   */
  internal lateinit var mySelectedTag: FragmentedDialogRemovableOption<TagButton, S>
  @Nls var popupHint: String? = null
  @Nls var popupDescription: String? = null

  fun tag(@Nls text: String,
          setup: FragmentedDialogBooleanOptionBuilder<TagButton, S>.() -> Unit = {}) {
    // The button label joins the capitalized group name and the tag text, e.g. name "mode" and
    // text "Run" give "Mode: Run".
    myTags.add(FragmentedDialogBooleanOptionBuilder<TagButton, S>(text,
                                                    NonRemovableTagButton(name.capitalize() + ": " + text),
                                                    this@FragmentedDialogTagsGroupBuilder.settings,
                                                    userActivityListener) { tag, selected ->
                 mySelectedTag = tag
                 deselectAllButSelected()
                 // When the tag was deselected, focus moves to the selected tag's focus component
                 // rather than staying on a hidden button.
                 if (!selected && mySelectedTag === tag) {
                   IdeFocusManager.getGlobalInstance().requestFocus(getFocusableComponent(myPanel), true)
                 }
               }.apply(setup).build())
  }

  override fun build(): FragmentedDialogOptionsGroup<S> {
    return object : FragmentedDialogOptionsGroup<S>(myPanel,
                                                    FragmentedDialogOptionsGroup.OptionsGroupPopupInfo(name, popupHint, popupDescription),
                                                    settings,
                                                    myTags,
                                                    ::getFocusableComponent) {
      override fun isTag(): Boolean = true

      override fun refreshVisibility() {
        super.refreshVisibility()

        // Prefers the first selectable tag that is still visible. Otherwise it falls back to the
        // first selectable tag, and at least one tag must be selectable or first throws.
        mySelectedTag = this@FragmentedDialogTagsGroupBuilder.myTags.firstOrNull { it.component.isVisible && it.isCanBeSelected() }
                        ?: this@FragmentedDialogTagsGroupBuilder.myTags.first { it.isCanBeSelected() }
        deselectAllButSelected()
      }

    }
  }

  // Tag button without a close button and without keyboard handling
  private class NonRemovableTagButton(@Nls text: String) : TagButton(text, {}) {
    init {
      // The listeners are copied and then all removed, so key presses on the button trigger
      // nothing.
      val listeners = myButton.keyListeners
      myCloseButton.isVisible = false
      myCloseButton.size = Dimension(0, 0)
      myCloseButton.preferredSize = Dimension(0, 0)
      listeners.forEach { myButton.removeKeyListener(it) }
      // Re-lays out the buttons so the zero-sized close button takes no space.
      layoutButtons()
    }
  }

  private fun getFocusableComponent(panel: JPanel): JComponent {
    // Before any tag is selected, focus falls back to the panel itself.
    return if (::mySelectedTag.isInitialized) {
      TagButton.COMPONENT_VALIDATOR_TAG_PROVIDER.`apply`(mySelectedTag.component)
    }
    else {
      panel
    }
  }

  private fun deselectAllButSelected() {
    myPanel.removeAll()
    mySelectedTag.component.isVisible = true
    myPanel.add(mySelectedTag.component)
    myTags.forEach {
      if (it !== mySelectedTag) {
        it.component.isVisible = false
      }
    }
  }
}

/**
 * Title-cases only a lowercase first character using the default locale, e.g. "docker" becomes
 * "Docker"; an empty string is returned unchanged.
 */
private fun String.capitalize() = if (length > 0) get(0).let { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } + substring(1) else this
