/*
 * A Swing panel serving as the component of a gutter split-button action. It registers itself on
 * the presentation and shows two buttons: a main button that runs the selected action and an arrow
 * that opens a popup of the group's children. Picking a popup item remembers it and runs it, so
 * the next main-button click repeats it. Actions are invoked with the data context of the editor's
 * content component and the given place. The preferred size is the normal Swing size multiplied by
 * the scale function, which is read on every call.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JButton
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu

/**
 * The action a split button shows before it has a component of its own.
 */
internal val FIRST_ACTION: Key<AnAction> = Key.create("http.client.run.line.marker.v2.first.action")

/**
 * Split button of a gutter run marker: the main part performs the selected action, the arrow lists
 * every action of the group; its size follows the editor's scale.
 */
internal class EditorScaleAwareSplitButton(
  splitButtonAction: HttpRequestRunSplitButtonOnGutterAction,
  presentation: Presentation,
  private val place: String,
  private val actions: ActionGroup,
  private val editor: EditorImpl,
  private val scale: () -> Float,
  @Suppress("UNUSED_PARAMETER") parentDisposable: Disposable,
) : JPanel(BorderLayout()) {
  // This starts from the action stored under FIRST_ACTION. While it is null, the main button does
  // nothing until an item is picked.
  var selectedAction: AnAction? = presentation.getClientProperty(FIRST_ACTION)
  // While this is false, main-button clicks are ignored, but popup items still run their actions.
  var actionEnabled: Boolean = true

  private val mainButton = JButton(presentation.icon)
  private val arrowButton = JButton("\u25BE")

  init {
    // Stored under COMPONENT_KEY so the action system uses this panel as the action's component.
    presentation.putClientProperty(CustomComponentAction.COMPONENT_KEY, this)
    mainButton.toolTipText = presentation.text
    mainButton.addActionListener { selectedAction?.takeIf { actionEnabled }?.let { perform(it) } }
    arrowButton.addActionListener { showActions() }
    add(mainButton, BorderLayout.CENTER)
    add(arrowButton, BorderLayout.EAST)
  }

  private fun perform(action: AnAction) {
    ActionUtil.invokeAction(action, DataManager.getInstance().getDataContext(editor.contentComponent), place, null, null)
  }

  private fun showActions() {
    val popup = JPopupMenu()
    // Children are read on every arrow click. Text and icons come from each action's template
    // presentation.
    for (action in actions.getChildren(null)) {
      val item = JMenuItem(action.templatePresentation.text, action.templatePresentation.icon)
      item.addActionListener {
        selectedAction = action
        perform(action)
      }
      popup.add(item)
    }
    popup.show(arrowButton, 0, arrowButton.height)
  }

  override fun getPreferredSize(): Dimension {
    val size = super.getPreferredSize()
    // A 40×20 size with scale 1.5 gives 60×30. Any fractions are truncated by toInt.
    return Dimension((size.width * scale()).toInt(), (size.height * scale()).toInt())
  }
}
