/*
 * Shows the user's prompt in a code-generation toolbar, with a hint prefix in front and an
 * ellipsis when the prompt is too long. `update` stores the prompt in a field, and
 * `updateCustomComponent` pushes it into the panel's label and tooltip. The panel has no layout
 * manager: `doLayout` places both labels by hand. `getPreferredSize` asks for a width measured
 * from the enclosing `BorderLayoutPanel` and the toolbar's other items. Listeners on the toolbar
 * revalidate the panel whenever those sizes may have changed.
 */
package com.intellij.ml.llm.core.diff.actions

import com.intellij.ide.ui.laf.darcula.DarculaUIUtil
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.interactions.inplace.AIInteractionDataKeys
import com.intellij.ml.llm.core.chat.interactions.inplace.AbstractAIInplaceCodeGenerationInteraction
import com.intellij.ml.llm.core.chat.ui.AIAssistantColors
import com.intellij.ml.llm.util.actions.PresentationUtils
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.components.JBLabel
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.util.height
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.JLabelUtil
import com.intellij.util.ui.SwingTextTrimmer
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.ContainerAdapter
import java.awt.event.ContainerEvent
import java.awt.event.HierarchyBoundsAdapter
import java.awt.event.HierarchyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import kotlin.math.max
import kotlin.math.min

internal class AIPromptTextAction(val toolbar: ActionToolbar) : DumbAwareAction(), CustomComponentAction {
  /**
   * Shared between `update` and `updateCustomComponent`; it becomes an empty string when there is
   * no interaction, and an empty prompt makes `doLayout` collapse both labels.
   */
  var prompt: String = ""

  override fun actionPerformed(e: AnActionEvent) {
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    return MyPanel(toolbar.component).also {
      PresentationUtils.syncEnabledAndVisible(presentation, it)
    }
  }

  override fun update(e: AnActionEvent) {
    val interaction = e.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY)
    prompt = interaction?.userPrompt ?: ""
  }

  override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
    (component as MyPanel).promptLabel.text = prompt
    (component as MyPanel).toolTipText = prompt
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  /**
   * A bare `JComponent` with no layout manager, so its two labels are sized and placed only by
   * `doLayout`.
   */
  private class MyPanel(private val toolbarComponent: JComponent) : JComponent() {
    private var cachedSize: Dimension? = null
    private val hintLabel: JBLabel
    val promptLabel: JBLabel

    init {
      hintLabel = JBLabel(LLMBundle.message("action.AIAssistant.CodeGeneration.Actions.PromptText.prefix")).apply {
        foreground = AIAssistantColors.hintTextForeground
      }.also { add(it) }
      promptLabel = JBLabel().apply {
        JLabelUtil.setTrimOverflow(this, true)
        putClientProperty(SwingTextTrimmer.KEY, SwingTextTrimmer.THREE_DOTS_AT_RIGHT)
      }.also { add(it) }
      border = JBUI.Borders.empty(3, 0)
      // The preferred width depends on the width of the toolbar's ancestors and on its other
      // children. Revalidating after a resize, an addition or a removal keeps that width current.
      toolbarComponent.addHierarchyBoundsListener(object : HierarchyBoundsAdapter() {
        override fun ancestorResized(e: HierarchyEvent) {
          revalidate()
        }
      })
      toolbarComponent.addContainerListener(object : ContainerAdapter() {
        override fun componentAdded(e: ContainerEvent?) {
          revalidate()
        }

        override fun componentRemoved(e: ContainerEvent?) {
          revalidate()
        }
      })
      // Only when this registry flag is set, a left click opens the chat for the interaction found
      // in the toolbar's data context.
      if (Registry.`is`("llm.is.internal")) {
        addMouseListener(object : MouseAdapter() {
          override fun mouseClicked(e: MouseEvent) {
            if (e.button == MouseEvent.BUTTON1) {
              val dataContext = ActionToolbar.getDataContextFor(e.component)
              val interaction = dataContext.getData(AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY)
              (interaction as? AbstractAIInplaceCodeGenerationInteraction)?.goToChat()
            }
          }
        })
      }
    }

    /**
     * The height is the larger of `DarculaUIUtil.MINIMUM_HEIGHT` and the hint label's height, plus
     * the vertical insets from the 3-pixel border.
     */
    override fun getPreferredSize(): Dimension {
      var size = cachedSize
      if (size == null) {
        val width = calculatePreferredWidth()
        val height = max(DarculaUIUtil.MINIMUM_HEIGHT.get(), hintLabel.preferredSize.height)
        size = Dimension(width,
                  height + insets.height)
      }
      return size
    }

    /**
     * Drops any cached size so that the next `getPreferredSize` measures again.
     */
    override fun invalidate() {
      cachedSize = null
      super.invalidate()
    }

    override fun doLayout() {
      val text = promptLabel.text
      // An empty prompt shrinks both labels to zero size, so nothing is drawn.
      if (text.isEmpty()) {
        hintLabel.size = JBUI.emptySize()
        promptLabel.size = JBUI.emptySize()
        return
      }

      val MIN_WIDTH = 200
      val RIGHT_PAD = 200

      val width = width
      val preferredSize = hintLabel.preferredSize
      // The vertical offset that centres a label of the hint's height within the panel.
      val textHeight = (height - preferredSize.height) / 2

      var textWidth = width
      var start = preferredSize.width + JBUIScale.scale(4)
      // Example: with a panel width of 350, a hint width of 60 and `scale(4)` of 4, start is 64.
      // Since 286 is at least 200, the hint is kept and `textWidth` is 286. At a width of 250, 186
      // is below 200, so the hint is hidden, start is 0 and `textWidth` is 250.
      if (textWidth - start < MIN_WIDTH) {
        start = 0
        hintLabel.size = JBUI.emptySize()
      }
      else {
        textWidth -= start
        hintLabel.size = preferredSize
      }

      // The label is shortened by `RIGHT_PAD` but never below `MIN_WIDTH`: 286 gives max(86, 200)
      // = 200, and 250 also gives 200.
      if (textWidth > MIN_WIDTH) {
        textWidth = (textWidth - RIGHT_PAD).coerceAtLeast(MIN_WIDTH)
      }
      // The hint keeps its current x and only moves vertically.
      hintLabel.location = Point(hintLabel.x, textHeight)
      // The prompt label uses the hint's height, so both lines of text share a baseline row.
      promptLabel.bounds = Rectangle(start, textHeight, textWidth, preferredSize.height)
    }

    // Width that keeps the prompt centered within the enclosing BorderLayoutPanel
    private fun calculatePreferredWidth(): Int {
      // Climbs from the toolbar towards the `BorderLayoutPanel`, adding each level's border insets
      // to `left` and `right`. It returns 0 if a parent that is not a `JComponent` is reached
      // first.
      var item: JComponent = toolbarComponent
      var left = 0
      var right = 0
      while (true) {
        item.border?.getBorderInsets(item)?.let {
          left += it.left
          right += it.right
        }
        if (item.parent is BorderLayoutPanel) break
        (item.parent as? JComponent)?.let {
          item = it
        } ?: return 0
      }

      var isLeft = true

      // Inside the `BorderLayoutPanel`, siblings before the branch holding the toolbar add to
      // `left`, and siblings after it add to `right`.
      for (component in item.parent.components) {
        if (!isLeft) {
          right += component.preferredSize.width
        }
        else if (component == item) {
          isLeft = false
        }
        else {
          left += component.preferredSize.width
        }
      }

      var actionsLeft = 0
      var actionsRight = 0
      isLeft = true

      // The same split over the toolbar's own children, measured around this panel.
      for (component in toolbarComponent.components) {
        if (!isLeft) {
          actionsRight += component.preferredSize.width
        }
        else if (component == this) {
          isLeft = false
        }
        else {
          actionsLeft += component.preferredSize.width
        }
      }

      // Example: with a parent width of 1000, `actionsLeft` 100, `actionsRight` 200, `left` 50 and
      // `right` 0, `fullWidth` is 650. `targetWidth` is 800 / 2 − 100 − 50 = 250, so the method
      // returns 250, clamped to at least 0.
      val fullWidth = item.parent.width - actionsLeft - actionsRight - left - right
      val targetWidth = (item.parent.width - actionsRight) / 2 - actionsLeft - left

      return max(0, min(fullWidth, targetWidth))
    }
  }
}
