/*
 * Renders the environment-variable section header of a container dashboard tab as grayed text
 * followed by a standard add action. The action runs AddEnvVarPerformer with the tab's applyConfig
 * and environments model. It then copies the resulting variable into the Docker run configuration
 * whose name is stored in the container's source label.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.utils.getDockerRunConfigs
import com.intellij.docker.view.details.appendStandardAddAction
import com.intellij.ui.SimpleTextAttributes

/** Отображение заголовка переменных окружения с действием добавления. **/
internal class DockerContainerDashboardTabCreateScaffoldClosure1x1x1x1(
  private val tab: DockerContainerDashboardTab,
) : (Scaffold.SimpleSegment.TextFragment) -> Unit {

  override fun invoke(fragment: Scaffold.SimpleSegment.TextFragment) {
    fragment.append(
      DockerBundle.message("DockerContainerDashboardTab.segment.env.var"),
      SimpleTextAttributes.GRAYED_ATTRIBUTES,
    )
    fragment.appendStandardAddAction {
      AddEnvVarPerformer(
        tab::applyConfig,
        tab.myEnvironmentsModel
      ).performAndRun { newEnvVar ->
        // Добавляет переменную в конфигурацию запуска, из которой создан контейнер.
        val runtime = tab.runtime
        val container = runtime.agentContainer
        // A container without this label ends the callback here, so no run configuration is
        // touched.
        val runConfigurationName = container.containerLabels["com.intellij.docker.source.run.configuration"]
                                   ?: return@performAndRun
        // If several configurations share the name, only the first is changed. If none matches,
        // the callback also ends here.
        val runConfig = getDockerRunConfigs(tab.project).firstOrNull { dockerRunConfigWrapper ->
          dockerRunConfigWrapper.config.name == runConfigurationName
        } ?: return@performAndRun
        val deploymentConfiguration = runConfig.deploymentConfiguration
        // The variable is appended at the end: [A=1] plus B=2 gives [A=1, B=2].
        deploymentConfiguration.envVars = mutableListOf(
          *(deploymentConfiguration.envVars.toTypedArray()),
          newEnvVar as DockerEnvVarImpl
        )
      }
    }
  }
}
