/*
 * Renders one environment variable row as its name followed by a bold value, and attaches edit and
 * remove actions. Each action runs its performer against the tab's applyConfig and environments
 * model. It then mirrors the change into the Docker run configuration named by the container's
 * source label. Both callbacks find that configuration the same way and stop quietly when the
 * label or a matching configuration is missing.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.ui.scaffold.ScaffoldCellRenderer
import com.intellij.docker.utils.getDockerRunConfigs
import com.intellij.docker.view.details.addStandardEditAction
import com.intellij.docker.view.details.addStandardRemoveAction
import com.intellij.ui.SimpleTextAttributes

/**
 * Отображение переменной окружения с действиями изменения и удаления.
 */
internal class DockerContainerDashboardTabCreateScaffoldClosure1x1x1x3(
  private val tab: DockerContainerDashboardTab,
) : (ScaffoldCellRenderer<DockerEnvVar>, DockerEnvVar) -> Unit {

  override fun invoke(renderer: ScaffoldCellRenderer<DockerEnvVar>, env: DockerEnvVar) {
    renderer.append(env.name)
    // The space and equals sign are part of the bold text, so the row reads "NAME = value".
    renderer.append(" = ${env.value}", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
    renderer.addStandardEditAction {
      EditEnvVarPerformer(
        tab::applyConfig,
        tab.myEnvironmentsModel,
        env)
        .performAndRun { newEnvVar ->
          // Заменяет переменную в конфигурацию запуска, из которой создан контейнер.
          val runtime = tab.runtime
          val container = runtime.agentContainer
          val runConfigurationName = container.containerLabels["com.intellij.docker.source.run.configuration"]
                                     ?: return@performAndRun
          val runConfig = getDockerRunConfigs(tab.project).firstOrNull { dockerRunConfigWrapper ->
            dockerRunConfigWrapper.config.name == runConfigurationName
          } ?: return@performAndRun
          val deploymentConfiguration = runConfig.deploymentConfiguration
          // Every entry equal to the old variable is dropped and the new one is appended, so the
          // edited variable moves to the end: editing A=1 to A=3 in [A=1, B=2] gives [B=2, A=3].
          val updatedEnvVars = mutableListOf(
            *(deploymentConfiguration.envVars.filter { it != env }).toTypedArray(),
            newEnvVar as DockerEnvVarImpl
          )
          deploymentConfiguration.envVars = updatedEnvVars
        }
    }
    renderer.addStandardRemoveAction {
      RemoveElementActionPerformer(
        tab::applyConfig,
        tab.myEnvironmentsModel,
        env, EnvVarsConfigProvider()
      ).performAndRun {
        // Удаляет переменную из конфигурации запуска, из которой создан контейнер.
        val runtime = tab.runtime
        val container = runtime.agentContainer
        val runConfigurationName = container.containerLabels["com.intellij.docker.source.run.configuration"]
                                   ?: return@performAndRun
        val runConfig = getDockerRunConfigs(tab.project).firstOrNull { dockerRunConfigWrapper ->
          dockerRunConfigWrapper.config.name == runConfigurationName
        } ?: return@performAndRun
        val deploymentConfiguration = runConfig.deploymentConfiguration
        // All entries equal to env are removed together, so removing A=1 from [A=1, B=2, A=1]
        // leaves [B=2].
        val updatedEnvVars = (deploymentConfiguration.envVars.filter { it != env })
        // The filtered entries are stored as a new ArrayList, not as the filtered list itself.
        deploymentConfiguration.envVars = ArrayList(updatedEnvVars)
      }
    }
  }
}
