/*
 * Builds the assistant's settings page with the Kotlin UI DSL. The page has a features group given
 * a predicate that is false on a remote development host, a row built by a separate closure, and,
 * in internal mode only, a row shown while the auth predicate holds. The page owns a coroutine
 * scope that drives the auth predicate until the configurable's disposable is disposed. Both
 * commit summary filter rows edit working copies seeded from project services.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummary.Companion.getRootSet
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummaryDateLogProperties
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummaryStructureFilter
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummaryStructureLogProperties
import com.intellij.ml.llm.vcs.summary.GenerateCommitsSummaryLogProperties
import com.intellij.idea.AppMode
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.predicate
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.ui.filter.VcsLogClassicFilterUi
import git4idea.update.GitUpdateProjectInfoLogProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * The application settings page of the assistant: its features, each with a switch, and the commit
 * summary filters.
 */
class LLMConfigurable(internal val project: Project) : BoundConfigurable(LLMBundle.message("settings.configurable.display.name")) {
  /**
   * Internal so the row-building closures in this package can bind their checkboxes to it.
   */
  internal val settings: LLMSettingsManager = LLMSettingsManager.getInstance()

  /**
   * Lives until the configurable's disposable is disposed, which cancels it.
   */
  internal val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

  override fun createPanel(): DialogPanel {
    // Relies on the disposable existing when createPanel runs; disposing it cancels scope, which
    // stops the auth predicate from following authState.
    disposable!!.whenDisposed {
      scope.cancel()
    }
    // Computed once per panel build and never re-evaluated afterwards.
    val notRemoteDevPredicate = ComponentPredicate.fromValue(!AppMode.isRemoteDevHost())
    // Collects authState in scope through the closure, so the internal row below shows or hides as
    // the auth state changes.
    val authedPredicate = predicate(GrazieJbaAuthService.instance.authState, scope, LLMConfigurableCreatePanelAuthedPredicateClosure)

    return panel {
      group(LLMBundle.message("settings.group.features"), indent = false, init = LLMConfigurableCreatePanelClosure1x2(notRemoteDevPredicate, this@LLMConfigurable))
      row(null, LLMConfigurableCreatePanelClosure1x3)
      // The row is added only in internal mode; visibleIf then hides it unless authedPredicate
      // holds.
      if (ApplicationManager.getApplication().isInternal) {
        row(null, LLMConfigurableCreatePanelClosure1x4(this@LLMConfigurable)).visibleIf(authedPredicate)
      }
    }
  }

  /**
   * The paths the summaries after an update are limited to, edited on a working copy of the stored
   * filter.
   */
  internal fun generateCommitSummaryPathFilter(panel: Panel): Row {
    val properties = project.service<GenerateCommitsSummaryLogProperties>()
    val currentProperties = GenerateCommitSummaryStructureLogProperties(project.service<GitUpdateProjectInfoLogProperties>())
    // currentProperties is the working copy: the file filter model edits it, onIsModified compares
    // it with the stored values, onApply saves its filter, and onReset reloads it.
    currentProperties.structureFilter = properties.getFilterValues(VcsLogFilterCollection.STRUCTURE_FILTER.getName())
    val roots = project.getRootSet()
    val model = VcsLogClassicFilterUi.FileFilterModel(roots, currentProperties, null)
    return panel.row {
      cell(GenerateCommitSummaryStructureFilter(properties, model, roots).initUi())
        .onIsModified(LLMConfigurableGenerateCommitSummaryPathFilterClosure1x1(properties, currentProperties))
        .onApply { properties.saveFilterValues(VcsLogFilterCollection.STRUCTURE_FILTER.getName(), currentProperties.structureFilter) }
        .onReset { currentProperties.structureFilter = properties.getFilterValues(VcsLogFilterCollection.STRUCTURE_FILTER.getName()) }
    }
  }

  /**
   * The dates the summaries of a file's history are limited to, edited on a working copy of the
   * stored filter.
   */
  internal fun generateCommitSummaryDateFilter(panel: Panel): Row {
    val currentProperties = GenerateCommitSummaryDateLogProperties(project.service<GitUpdateProjectInfoLogProperties>())
    // The same working-copy pattern as the path filter, but here the closure, which is given this
    // configurable, builds the row and its apply and reset.
    currentProperties.dateFilter = project.service<GenerateCommitsSummaryLogProperties>().getFilterValues(VcsLogFilterCollection.DATE_FILTER.getName())
    return panel.row(null, LLMConfigurableGenerateCommitSummaryDateFilterClosure(this, currentProperties))
  }
}
