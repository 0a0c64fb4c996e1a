/*
 * Lays out a single row of text fragments followed by action cells and keeps that row fitting its
 * panel's width. The builder calls only record fragments and Action entries. The lazily built
 * component turns them into cells, and resize then compares their summed minimum widths with the
 * panel width to show or hide cells. Each action cell that gets hidden is added to the additional
 * action button's popup group as a MyAnAction, and removed again when it is shown. Visibility
 * predicates become PredicateObservableProperty objects, which refresh notifies before replaying
 * the fragment setups and resizing.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.isVisible
import com.intellij.docker.ui.utils.toAnAction
import com.intellij.docker.ui.utils.width
import com.intellij.docker.ui.utils.withIcon
import com.intellij.docker.ui.utils.withTreeBackground
import com.intellij.docker.utils.PredicateObservableProperty
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.SeparatorComponent
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.actionButton
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.event.ActionEvent
import javax.swing.Icon
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

class ScaffoldSimpleSegmentBuilder : Scaffold.SimpleSegment {

  /**
   * Built on first access. resize runs right away, so the panel closure must already have filled
   * the cell lists and assigned myAdditionalActionButton. The component listener receives both
   * this builder and the panel.
   */
  override val component by lazy {
    panel(ScaffoldSimpleSegmentBuilderComponentClosure2x1(this)).withTreeBackground().apply {
      resize()
      addComponentListener(ScaffoldSimpleSegmentBuilderComponentClosure2x2x1(this@ScaffoldSimpleSegmentBuilder, this))
    }
  }

  /**
   * Each fragment is kept with its setup lambda so refresh can clear it and run the same setup
   * again.
   */
  internal val myTextFragments = mutableListOf<Pair<TextFragmentImpl, (Scaffold.SimpleSegment.TextFragment) -> Unit>>()

  /**
   * Entries from action and button, kept in call order.
   */
  internal val myActions = mutableListOf<Action>()
  /**
   * Entries from additionalAction, held apart from myActions.
   */
  internal val myAdditionalActions = mutableListOf<Action>()
  /**
   * Filled by createAndRegisterObservableProperty. refresh notifies each one so cells bound with
   * visibleIf update.
   */
  internal val myObservableProperties = mutableListOf<PredicateObservableProperty>()

  /**
   * Read by resize and setVisible. Being lateinit, it throws if read before the panel closure
   * assigns it. setVisible casts its component's action to PopupActionGroup.
   */
  internal lateinit var myAdditionalActionButton: Cell<ActionButton>

  /**
   * nextToShow scans this list from the front and nextToHide from the back, so list order decides
   * which actions change visibility first.
   */
  internal val myActionCells = mutableListOf<com.intellij.ui.dsl.builder.Cell<JComponent>>()
  /**
   * nextToHide skips the first entry, so shrinking never hides the leading fragment.
   */
  internal val myTextFragmentCells = mutableListOf<com.intellij.ui.dsl.builder.Cell<TextFragmentImpl>>()

  /**
   * Predicates are notified before fragments are rebuilt, so cell visibility is current when
   * resize measures widths.
   */
  override fun refresh() {
    myObservableProperties.forEach(PredicateObservableProperty::notifyObservers)
    myTextFragments.forEach { (textFragment, action) ->
      textFragment.clear()
      action(textFragment)
    }
    component.resize()
  }

  /**
   * setup runs once now on a new fragment and is kept for later replay.
   */
  override fun textFragment(setup: Scaffold.SimpleSegment.TextFragment.() -> Unit) {
    myTextFragments.add(TextFragmentImpl().apply(setup) to setup)
  }

  override fun action(icon: Icon, @Nls name: String, isVisible: (() -> Boolean)?, action: Runnable) {
    myActions.add(Action.Default(isVisible, icon, name, action))
  }

  /**
   * The id is resolved through ActionManager when the action is recorded, not when its cell is
   * built.
   */
  override fun action(id: String) {
    myActions.add(Action.WithAnAction(ActionManager.getInstance().getAction(id)))
  }

  override fun action(action: AnAction) {
    myActions.add(Action.WithAnAction(action))
  }

  override fun button(icon: Icon, @Nls name: String, isVisible: (() -> Boolean)?, action: (ActionEvent) -> Unit) {
    myActions.add(Action.Button(isVisible, icon, name, action))
  }

  override fun button(icon: Icon, @Nls name: String, action: AnAction, isVisible: (() -> Boolean)?) {
    myActions.add(Action.ButtonWithAnAction(isVisible, icon, name, action))
  }

  override fun additionalAction(action: AnAction) {
    myAdditionalActions.add(Action.WithAnAction(action))
  }

  override fun additionalAction(name: String, icon: Icon?, action: Runnable) {
    myAdditionalActions.add(Action.Default(null, icon, name, action))
  }

  override fun additionalAction(id: String) {
    myAdditionalActions.add(Action.WithAnAction(ActionManager.getInstance().getAction(id)))
  }

  /**
   * Builds the row cell for one recorded Action and tags the component with an AnActionHolder
   * under ACTION_HOLDER_KEY, which setVisible uses to mirror the action into the popup. Every kind
   * except WithAnAction also stores its isVisible predicate under CAN_BE_VISIBLE_PREDICATE.
   */
  internal fun Action.createCell(
    row: Row,
  ): Cell<JComponent> {
    @Suppress("UNCHECKED_CAST")
    return when (val action = this) {
      is Action.WithAnAction -> {
        val actionButton = row.actionButton(action.anAction)
        val component = action.anAction
        // templateText!! throws when the action has no template text, so actions given by id or
        // instance need one.
        val actionHolder = AnActionHolder(component.templateText!!, component.templatePresentation.icon, action = component)
        actionButton.component.putClientProperty(ACTION_HOLDER_KEY, actionHolder)
        actionButton
      }

      is Action.Default -> {
        val component = action.toAnAction()
        val actionButton = row.actionButton(component)
        // A non-null property is also stored in the holder, so MyAnAction.update takes its
        // visibility from the same predicate.
        val observableProperty = action.createAndRegisterObservableProperty(actionButton)
        actionButton.component.putClientProperty(CAN_BE_VISIBLE_PREDICATE, action.isVisible)
        actionButton.component.putClientProperty(
          ACTION_HOLDER_KEY,
          AnActionHolder(action.name, action.icon, action = component, observableProperty = observableProperty)
        )
        actionButton
      }

      is Action.Button -> {
        val button = row.button(action.name, action.actionListener)
        val observableProperty = action.createAndRegisterObservableProperty(button)
        button.component.putClientProperty(CAN_BE_VISIBLE_PREDICATE, action.isVisible)
        button.component.putClientProperty(ACTION_HOLDER_KEY, AnActionHolder(action.name, action.icon, action.toAnAction(), observableProperty = observableProperty))
        button.component.withTreeBackground().withIcon(action.icon)
        button
      }

      is Action.ButtonWithAnAction -> {
        val button = row.button(action.name, action.anAction, "unknown")
        val observableProperty = action.createAndRegisterObservableProperty(button)
        button.component.putClientProperty(CAN_BE_VISIBLE_PREDICATE, action.isVisible)
        button.component.putClientProperty(ACTION_HOLDER_KEY, AnActionHolder(action.name, action.icon, action.anAction, observableProperty = observableProperty))
        button.component.withTreeBackground().withIcon(action.icon)
        button
      }
    }.gap(RightGap.SMALL) as Cell<JComponent>
  }

  /**
   * Wraps a non-null isVisible predicate, registers it for refresh and binds the cell's visibility
   * to it with visibleIf. WithAnAction and null predicates yield null and leave the cell unbound.
   */
  private fun Action.createAndRegisterObservableProperty(cell: Cell<*>): PredicateObservableProperty? {
    val observableProperty = when (val action = this) {
      is Action.Button -> action.isVisible?.let(::PredicateObservableProperty)
      is Action.ButtonWithAnAction -> action.isVisible?.let(::PredicateObservableProperty)
      is Action.Default -> action.isVisible?.let(::PredicateObservableProperty)
      else -> null
    }
    if (observableProperty != null) {
      myObservableProperties.add(observableProperty)
      cell.visibleIf(observableProperty)
    }
    return observableProperty
  }

  // Shows or hides cells until text fragments and actions fit into the panel width
  internal fun DialogPanel.resize() {
    // Adds up each text fragment cell that passes the filter, plus its separator if it has one,
    // then subtracts one SMALL_GAP. Example: cells of 40 and 30, the first with a 4-wide
    // separator, and SMALL_GAP taken as 6 give 74 - 6 = 68.
    val leftWidth =  myTextFragmentCells
                      .asSequence()
                      .filter(ScaffoldSimpleSegmentBuilderResizeLeftWidthClosure)
                      .sumOf { it.minimumWidthWithGap + (it.separator?.minimumWidthWithGap ?: 0) } - SMALL_GAP

    val additionalAction = myAdditionalActionButton

    val additionalActionButtonWidth = if (additionalAction.isVisible) {
      additionalAction.width
    } else {
      0
    }

    val actionCellsWidth = myActionCells
                            .asSequence()
                            .filter(ScaffoldSimpleSegmentBuilderResizeActionCellsWidthClosure)
                            .sumOf(Cell<JComponent>::minimumWidthWithGap)

    // When the additional button is hidden its width is 0, so a SMALL_GAP is subtracted instead.
    // Action cells summing to 100 give 100 - SMALL_GAP, while a visible 24-wide button gives 124.
    val rightWidth = (actionCellsWidth + (additionalActionButtonWidth.takeIf { it != 0 } ?: -SMALL_GAP))

    val fragmentAndActionsWidth = leftWidth + rightWidth
    val panelWidth = size.width
    // Equal widths leave the layout unchanged. Otherwise the difference goes on as a positive
    // delta.
    when {
      fragmentAndActionsWidth == panelWidth -> return

      fragmentAndActionsWidth < panelWidth -> {
        val delta = panelWidth - fragmentAndActionsWidth
        increaseVisibility(delta)
      }

      fragmentAndActionsWidth > panelWidth -> {
        val delta = fragmentAndActionsWidth - panelWidth
        decreaseVisibility(delta)
      }
    }
  }

  /**
   * Shows cells in nextToShow order while each one's width plus its separator is strictly below
   * the remaining quota, and stops at the first that does not fit. With delta 50, a 30-wide cell
   * is shown leaving 20, and a following 25-wide cell ends the loop.
   */
  private fun increaseVisibility(delta: Int) {
    var toShow = nextToShow()
    var quota = delta

    while (toShow != null && quota > 0) {
      val currentCellWidth = toShow.minimumWidthWithGap + (toShow.separator?.minimumWidthWithGap ?: 0)
      if (currentCellWidth < quota) {
        toShow.setVisible(true)
        quota -= currentCellWidth
        toShow = nextToShow()
      } else {
        return
      }
    }
  }

  /**
   * Hiding can overshoot. With delta 45, hiding a 30-wide cell and then a 20-wide cell leaves
   * quota at -5, freeing 50.
   */
  private fun decreaseVisibility(delta: Int) {
    var toHide = nextToHide()
    var quota = delta

    // The loop continues while quota > 0, so it stops once the overflow is covered.
    // Only the cell's own width is subtracted; its separator's width is not.
    while (toHide != null && quota > 0) {
      toHide.setVisible(false)
      quota -= toHide.minimumWidthWithGap
      toHide = nextToHide()
    }
  }

  /**
   * Toggles the separator together with the cell, then keeps the popup group in step. Showing a
   * cell removes its MyAnAction, and hiding it inserts one unless already present.
   */
  private fun Cell<out JComponent>.setVisible(value: Boolean) {
    val component = this.component
    val separator = this.separator
    separator?.visible(value)

    visible(value)

    // Cells without an AnActionHolder only change visibility.
    val anActionHolder = component.getClientProperty(ACTION_HOLDER_KEY) as? AnActionHolder ?: return
    val actionGroup = myAdditionalActionButton.component.action as PopupActionGroup
    // A fresh wrapper still matches the one in the group, because MyAnAction equality compares
    // holders by identity.
    val anAction = MyAnAction(anActionHolder)
    val actions = actionGroup.getChildren(null)
    if (value) {
      actionGroup.removeAction(anAction)
    } else if (!actions.contains(anAction)) {
      // Index 0 puts the most recently hidden action at the top of the popup.
      actionGroup.addAction(anAction, 0)
    }
  }

  /**
   * Action cells are restored before text fragments, and only cells whose stored predicate allows
   * it.
   */
  private fun nextToShow(): Cell<out JComponent>? {
    return myActionCells.firstOrNull { !it.isVisible && it.component.isCanBeVisible() } ?: myTextFragmentCells.firstOrNull { !it.isVisible && it.component.isCanBeVisible() }
  }

  /**
   * Text fragments after the first are hidden from the end before any action cell, the reverse of
   * nextToShow.
   */
  private fun nextToHide(): Cell<out JComponent>? {
    return myTextFragmentCells.drop(1).lastOrNull(Cell<out JComponent>::isVisible) ?: myActionCells.lastOrNull(Cell<out JComponent>::isVisible)
  }

  /**
   * Recorded form of each builder call. createCell maps each subclass to its kind of cell.
   */
  internal sealed class Action {
    class Default(val isVisible: (() -> Boolean)?, val icon: Icon?, @Nls val name: String, val runnable: Runnable) : Action() {
      fun toAnAction(): AnAction = runnable.toAnAction(name, icon)
    }

    class Button(val isVisible: (() -> Boolean)?, val icon: Icon, @Nls val name: String, val actionListener: (ActionEvent) -> Unit) : Action() {
      fun toAnAction(): AnAction = actionListener.toAnAction(name, icon)
    }

    class ButtonWithAnAction(val isVisible: (() -> Boolean)?, val icon: Icon, @Nls val name: String, val anAction: AnAction) : Action()
    class WithAnAction(val anAction: AnAction) : Action()
  }

  companion object {
    /**
     * Client property keys that tie a cell component to its AnActionHolder, its separator cell and
     * its visibility predicate.
     */
    private const val ACTION_HOLDER_KEY = "scaffold.action.holder"
    private const val SEPARATOR_CELL_KEY = "scaffold.text.fragment.separator"
    private const val CAN_BE_VISIBLE_PREDICATE = "scaffold.can.be.visible.predicate"

    /**
     * Read from the current theme on every access.
     */
    internal val separatorColor: Color
      get() = JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground()

    @Suppress("UNCHECKED_CAST")
    private val Cell<out JComponent>.separator: Cell<SeparatorComponent>?
      get() = component.getClientProperty(SEPARATOR_CELL_KEY) as? Cell<SeparatorComponent>

    /**
     * Returns true when no predicate is stored or when the predicate returns null. A stored
     * predicate is invoked on every call.
     */
    private fun JComponent.isCanBeVisible(): Boolean = getClientProperty(CAN_BE_VISIBLE_PREDICATE)?.let {
      @Suppress("UNCHECKED_CAST")
      (it as (() -> Boolean)?)?.invoke()
    } ?: true
  }

  /**
   * Popup entry standing in for a hidden cell. It takes its name and icon from the holder and
   * delegates the work to the holder's action.
   */
  private class MyAnAction(private val actionHolder: AnActionHolder) : AnAction(actionHolder::name, actionHolder.icon) {
    override fun actionPerformed(e: AnActionEvent) = actionHolder.action.actionPerformed(e)

    /**
     * With an observable property, visibility follows the segment predicate and the wrapped
     * action's own update is skipped.
     */
    override fun update(e: AnActionEvent) {
      val observableProperty = actionHolder.observableProperty
      if (observableProperty != null) {
        e.presentation.isVisible = observableProperty.get()
      } else {
        actionHolder.action.update(e)
      }
    }

    override fun getActionUpdateThread(): ActionUpdateThread = actionHolder.action.actionUpdateThread

    /**
     * Identity on the holder lets contains and removeAction match newly created wrappers. hashCode
     * uses the holder's data-class hash, which identical holders always share.
     */
    override fun equals(other: Any?): Boolean = (other as? MyAnAction)?.actionHolder === actionHolder
    override fun hashCode(): Int = actionHolder.hashCode()
  }
  /**
   * Although this is a data class, MyAnAction compares holders by identity, so two holders with
   * equal fields remain separate popup entries.
   */
  private data class AnActionHolder(@Nls val name: String,
                                    val icon: Icon?,
                                    val action: AnAction,
                                    val observableProperty: PredicateObservableProperty? = null)
}
