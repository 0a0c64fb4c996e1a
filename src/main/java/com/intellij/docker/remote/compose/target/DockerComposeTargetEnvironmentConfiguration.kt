package com.intellij.docker.remote.compose.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager

/**
 * A Docker Compose run target: the connection, the compose files, the service that commands run in, the compose
 * project name and the environment of the compose command. It is its own serializer: [values] is the stored state.
 */
// "docker-compose": the id of the compose target type, that stored targets of this kind resolve to
class DockerComposeTargetEnvironmentConfiguration : TargetEnvironmentConfiguration("docker-compose"),
                                                    PersistentStateComponent<DockerComposeTargetEnvironmentConfiguration.MyState> {
  var values: MyState = MyState()
    private set

  /**
   * The connection is kept by name; a connection renamed or deleted since then reads as null.
   */
  var dockerServer: RemoteServer<DockerCloudConfiguration>?
    get() = values.dockerServerName?.let { RemoteServersManager.getInstance().findByName(it, DockerCloudType.getInstance()) }
    set(value) {
      values.dockerServerName = value?.name
    }

  var configurationFiles: List<String>
    get() = values.configurationFiles.toList()
    set(value) {
      values.configurationFiles = value.toMutableList()
    }

  var serviceName: String?
    get() = values.serviceName
    set(value) {
      values.serviceName = value
    }

  /**
   * A blank name leaves compose to choose it (from the files' folder or COMPOSE_PROJECT_NAME).
   */
  var projectName: String?
    get() = values.projectName
    set(value) {
      values.projectName = value
    }

  var envsData: EnvironmentVariablesData
    get() = EnvironmentVariablesData.create(values.envs, values.passParentEnvs)
    set(value) {
      values.envs = LinkedHashMap(value.envs)
      values.passParentEnvs = value.isPassParentEnvs
    }

  override fun getState(): MyState = values

  override fun loadState(state: MyState) {
    values = state
  }

  class MyState : BaseState() {
    var dockerServerName: String? by string()
    var configurationFiles: MutableList<String> by list()
    var serviceName: String? by string()
    var projectName: String? by string()
    var envs: MutableMap<String, String> by map()
    var passParentEnvs: Boolean by property(true)
  }
}
