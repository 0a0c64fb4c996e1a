/*
 * Builds the sign-in or activation screen for the AI Assistant with the Kotlin UI DSL: a
 * full-width banner on black, then a padded column with a bold title, a feature list of icons and
 * texts, and an optional note shown only in final releases. Subclasses add content by overriding
 * three empty hooks that run at fixed points in that column: the top hook before the banner, the
 * buttons hook after the title, and the bottom hook last. The whole tree is built once, in init.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.MLLlmIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.Gray
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.VerticalComponentGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.Icon
import javax.swing.JLabel

@Suppress("DialogTitleCapitalization")
sealed class AIAssistantActivatePanel(project: Project) : AIAssistantBasePanel(project) {
  private companion object {
    private val BANNER: Icon = IconLoader.getIcon("icons/banner.png", AIAssistantActivatePanel::class.java.classLoader)
    private const val BANNER_HEIGHT = 200
    private val BANNER_BACKGROUND: Gray = Gray.x00
  }

  /**
   * This must stay declared above init: property initializers and init blocks run in source order,
   * so moving it below would leave the list unset when createPanel loops over it.
   */
  private val activateSuggestions = listOf(
    ActivateSuggestion(MLLlmIcons.Login.FeatureContext, LLMBundle.message("panel.activate.suggestion.enjoy.ai.features")),
    ActivateSuggestion(MLLlmIcons.Login.FeatureComment, LLMBundle.message("panel.activate.suggestion.ask.anything")),
    ActivateSuggestion(MLLlmIcons.Login.FeatureCodeBlock, LLMBundle.message("panel.activate.suggestion.generate.code")),
    ActivateSuggestion(MLLlmIcons.Login.FeatureAnswer, LLMBundle.message("panel.activate.suggestion.explain.errors")),
    ActivateSuggestion(MLLlmIcons.Login.FeatureDocs, LLMBundle.message("panel.activate.suggestion.generate.commit.messages")),
  )

  /**
   * The hooks are called from here, during base-class construction, so an override runs before the
   * subclass's own properties are initialized.
   */
  init {
    add(createPanel(), BorderLayout.CENTER)
  }

  protected open fun Panel.createTopPanel() {

  }

  protected open fun Panel.createButtonsPanel() {

  }

  protected open fun Panel.createBottomPanel() {

  }

  @Suppress("UnstableApiUsage")
  private fun createPanel(): DialogPanel = panel {
    createTopPanel()

    row {
      // Fits the image to a fixed UI-scaled height: a 400 px tall banner gives 200 / 400 = 0.5 at
      // 100% scaling and 400 / 400 = 1.0 at 200%.
      val scale = JBUI.scale(BANNER_HEIGHT) / BANNER.iconHeight.toFloat()
      val icon = IconUtil.scale(BANNER, WindowManager.getInstance().getFrame(project), scale)

      cell(object : JLabel(icon) {
        // Ignores the colour passed in and always uses the banner colour, so the DSL or a theme
        // cannot repaint the area around the image.
        override fun setBackground(bg: Color?) {
          super.setBackground(BANNER_BACKGROUND)
        }
      })
        .customize(UnscaledGaps.EMPTY)
        .align(AlignX.FILL)
        .applyToComponent {
          // A width of 1 lets AlignX.FILL decide the width, so the row can shrink; only the height
          // is pinned to the scaled banner height.
          minimumSize = JBDimension(1, BANNER_HEIGHT)
          preferredSize = JBDimension(1, BANNER_HEIGHT)
          isOpaque = true
        }
    }

    row {
      panel {
        row {
          text(LLMBundle.message("panel.activate.title")).applyToComponent {
            font = JBFont.h3().asBold()
            // Drop the bottom gap below the title
            putClientProperty(DslComponentProperty.VERTICAL_COMPONENT_GAP, VerticalComponentGap(null, false))
          }
          // Empty trailing cell, matching the suggestion rows below.
          cell()
        }.mediumSpaceAfter()

        createButtonsPanel()

        for (suggestion in activateSuggestions) {
          row {
            icon(suggestion.icon)
              .gap(RightGap.SMALL)
              .applyToComponent {
                // Drops the top and bottom gaps so each icon lines up with its text line.
                putClientProperty(DslComponentProperty.VERTICAL_COMPONENT_GAP, VerticalComponentGap(false, false))
              }

            // Int.MAX_VALUE as the line length sets no column limit on the text.
            text(suggestion.text, Int.MAX_VALUE)
            cell() // Empty trailing cell
          }
        }

        if (AIAssistantUIUtil.isFinalRelease()) {
          row {
            text(LLMBundle.message("panel.activate.all.features"))
            cell()
          }.customize(UnscaledGapsY(0, 18))
        }

        createBottomPanel()
      }.align(Align.FILL)
        .customize(UnscaledGaps(16, 32, 16, 32))
    }.resizableRow()
  }

  /**
   * Generic in T so the caller keeps the receiver's own Row type for further chaining; it sets a
   * gap of 12 below the row and none above.
   */
  protected fun <T : Row> T.mediumSpaceAfter(): T {
    customize(UnscaledGapsY(0, 12))
    return this
  }
}
