/*
 * Builds a Docker agent config for minikube by asking the minikube CLI for its Docker environment
 * and keeping the host and certificate path. configureConnection sends that query through the
 * launcher and, if it fails, checks the version to tell an unavailable minikube apart from a
 * failed environment query. createEditor calls the executor directly on the IO dispatcher.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerConnectionInfo
import com.intellij.docker.cli.MinikubeCliExecutor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.utils.ExternalToolException
import com.intellij.docker.utils.ExternalToolLauncher
import com.intellij.openapi.options.SettingsEditor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.future.await

class MinikubeConnectionConfigurator: DockerConnectionConfigurator {

  val myExecutor = MinikubeCliExecutor()
  /**
   * The launcher wraps the same executor that createEditor calls directly.
   */
  private val myLauncher = ExternalToolLauncher(myExecutor)

  override val id: String = ID

  override val label: String
    get() = DockerBundle.message("Minikube.tool.name")

  override suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig? {
    try {
      val docketEnv = myLauncher.launch { it.dockerEnv() }
      return docketEnv.toAgentConfig()
    } catch (e: ExternalToolException) {
      // If even the version query fails, minikube itself is treated as unavailable
      try {
        myLauncher.launch {
          it.version()
        }
      } catch (e2: ExternalToolException) {
        // The cause is the original dockerEnv failure, not the version failure.
        throw ExternalToolException(DockerBundle.message("MinikubeConnectionConfigurator.minikube.not.available"), e)
      }
      // The version query worked, so the first error is rethrown unchanged.
      throw e
    }
  }

  override suspend fun createEditor(): DockerConnectionConfigurator.ContributedEditor {
    // A null version becomes an empty string for the editor.
    val version = withContext(Dispatchers.IO) { myExecutor.version().await() } ?: ""
    val env = withContext(Dispatchers.IO) { myExecutor.dockerEnv().await() }

    return MinikubeConnectionEditor(version, env)
  }

  override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean {
    // Always false, so this configurator never reports the editor as modified.
    return false
  }

  companion object {

    const val ID = "minikube"

    private fun DockerConnectionInfo.toAgentConfig(): DockerAgentConfig.Impl {
      return DockerAgentConfig.Impl(host, certPath)
    }
  }
}
