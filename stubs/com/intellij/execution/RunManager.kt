// Stand-in for the host platform's RunManager: the run configurations kept by a project (in memory; none at start).
package com.intellij.execution

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl
import com.intellij.openapi.project.Project
import java.util.WeakHashMap

open class RunManager(val project: Project) {
  private val settings = mutableListOf<RunnerAndConfigurationSettings>()

  open val allSettings: List<RunnerAndConfigurationSettings> get() = synchronized(settings) { settings.toList() }

  /** The configuration chosen in the run toolbar; null when none is. */
  open var selectedConfiguration: RunnerAndConfigurationSettings? = null

  open fun getConfigurationsList(type: ConfigurationType): List<RunConfiguration> = getConfigurationSettingsList(type).map { it.configuration }

  open fun getConfigurationSettingsList(type: ConfigurationType): List<RunnerAndConfigurationSettings> =
    allSettings.filter { (it as? RunnerAndConfigurationSettingsImpl)?.factory?.type?.id == type.id }

  /** Wraps a configuration made by the factory into settings; it is kept only once added. */
  open fun createConfiguration(runConfiguration: RunConfiguration, factory: ConfigurationFactory): RunnerAndConfigurationSettings =
    RunnerAndConfigurationSettingsImpl(this, runConfiguration, factory)

  /** Keeps the settings; the project's [RunManagerListener]s hear of it when they were not kept yet. */
  open fun addConfiguration(settings: RunnerAndConfigurationSettings) {
    val added = synchronized(this.settings) { if (settings !in this.settings) this.settings.add(settings) else false }
    if (added) project.messageBus.syncPublisher(RunManagerListener.TOPIC).runConfigurationAdded(settings)
  }

  private val templates = HashMap<ConfigurationFactory, RunnerAndConfigurationSettings>()

  /** The factory's template, made by the factory on the first request and kept apart from [allSettings]. */
  open fun getConfigurationTemplate(factory: ConfigurationFactory): RunnerAndConfigurationSettings =
    synchronized(templates) { templates.getOrPut(factory) { RunnerAndConfigurationSettingsImpl(this, factory.createTemplateConfiguration(project), factory) } }

  /** Whether the configuration is one of the kept templates. */
  open fun isTemplate(configuration: RunConfiguration): Boolean = synchronized(templates) { templates.values.any { it.configuration === configuration } }

  companion object {
    private val managers = WeakHashMap<Project, RunManager>()

    @JvmStatic
    fun getInstance(project: Project): RunManager = synchronized(managers) { managers.getOrPut(project) { RunManager(project) } }
  }
}
