/*
 * A project-level service that persists commit summary log UI properties in the product workspace
 * file under its own state name. Recent filters are shared through the application-level
 * VcsLogApplicationSettings. The platform calls getState when saving and loadState after reading,
 * and the object passed in or out is the same one the properties read from.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.project.Project
import com.intellij.vcs.log.impl.VcsLogApplicationSettings
import com.intellij.vcs.log.impl.VcsLogUiPropertiesImpl
import git4idea.update.VcsLogUiPropertiesWithSharedRecentFilters

@State(name = "AI.Generated.Commit.Summary.Properties", storages = [Storage(value = StoragePathMacros.PRODUCT_WORKSPACE_FILE)])
@Service(Service.Level.PROJECT)
internal class GenerateCommitsSummaryLogProperties(project: Project) :
  VcsLogUiPropertiesWithSharedRecentFilters<VcsLogUiPropertiesImpl.State>(
    project,
    ApplicationManager.getApplication().getService(VcsLogApplicationSettings::class.java)),
  PersistentStateComponent<VcsLogUiPropertiesImpl.State> {
  override var logUiState = VcsLogUiPropertiesImpl.State()

  override fun getState(): VcsLogUiPropertiesImpl.State = logUiState

  override fun loadState(state: VcsLogUiPropertiesImpl.State) {
    // The loaded object replaces the state wholesale. Until this is called, a default State is
    // used.
    logUiState = state
  }
}
