/*
 * Builds the project's AI settings page: a checkbox bound to the per-project turned-on flag held
 * by LLMProjectSettingsManager. A predicate over the AIAssistantAllowedLevelService level is true
 * when the level is ProjectFile. While it is true, the checkbox is disabled and a warning row
 * replaces the disable-link row. The coroutine scope feeding that predicate is cancelled when the
 * page's disposable is disposed, and a successful apply that changed something notifies settings
 * listeners.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.LLMBundle.message
import com.intellij.ml.llm.core.AIAssistantAllowedLevelService
import com.intellij.ml.llm.core.AIAssistantKillSwitch
import com.intellij.ml.llm.core.chat.ui.howCompletelyDisableLink
import com.intellij.icons.AllIcons
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.not
import com.intellij.ui.layout.predicate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

internal class LLMProjectConfigurable(private val project: Project) :
  BoundConfigurable(LLMBundle.message("settings.configurable.project.settings.display.name")) {

  override fun createPanel(): DialogPanel {
    // A new scope is created on each createPanel call, so each panel's predicate has its own scope
    // that is cancelled on disposal.
    val coroutineScope = CoroutineScope(Dispatchers.Default)
    val llmProjectSettingsManager = LLMProjectSettingsManager.getInstance(project)

    val isDisableForProjectProp = predicate(project.service<AIAssistantAllowedLevelService>().level, coroutineScope) {
      it == AIAssistantKillSwitch.Level.ProjectFile
    }

    // Cancelling here ends the predicate's watch of the allowed level together with the page, so
    // the scope does not outlive it.
    disposable!!.whenDisposed {
      coroutineScope.cancel()
    }

    return panel {
      row {
        // The checkbox is loaded from isTurnedOn on reset and written back through setTurnedOn
        // only on apply.
        checkBox(message("project.settings.turnedOn"))
          .bindSelected(
            getter = llmProjectSettingsManager::isTurnedOn,
            setter = llmProjectSettingsManager::setTurnedOn
          )
          .enabledIf(isDisableForProjectProp.not())
      }
      // This row and the warning row below use opposite conditions, so exactly one of them is
      // visible at a time.
      row {
        howCompletelyDisableLink()
      }.visibleIf(isDisableForProjectProp.not())
      row {
        icon(AllIcons.General.Warning)
          .align(AlignY.TOP)
          .gap(RightGap.SMALL)
        text(message("project.settings.disabled.ny.noai.file"), Int.MAX_VALUE)
      }.visibleIf(isDisableForProjectProp)
    }
  }

  override fun apply() {
    // isModified is read before super.apply() because applying copies the checkbox into the
    // settings, after which isModified would report false and the event would never fire.
    val isModified = isModified
    super.apply()

    if (isModified)
      LLMProjectSettingsManager.fireSettingsChanged(project)
  }
}
