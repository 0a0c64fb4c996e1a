// Stand-in for the host platform's RunManager: the run configurations kept by a project; the stand-in host keeps none.
package com.intellij.execution

import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

open class RunManager(val project: Project) {
  open val allSettings: List<RunnerAndConfigurationSettings> get() = emptyList()

  open fun getConfigurationsList(type: ConfigurationType): List<RunConfiguration> = emptyList()

  open fun getConfigurationSettingsList(type: ConfigurationType): List<RunnerAndConfigurationSettings> = emptyList()

  companion object {
    fun getInstance(project: Project): RunManager = RunManager(project)
  }
}
