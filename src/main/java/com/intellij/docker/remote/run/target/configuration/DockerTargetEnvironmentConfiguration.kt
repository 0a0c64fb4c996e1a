package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.xmlb.annotations.Transient

/**
 * A Docker run target: the connection to run on, whether its image is built from a Dockerfile or pulled, and the
 * options of the containers it runs. It is its own serializer: [values] is the stored state.
 */
// "docker": DockerTargetType.TYPE_ID, the type that stored targets of this kind resolve to
class DockerTargetEnvironmentConfiguration : TargetEnvironmentConfiguration("docker"),
                                             PersistentStateComponent<DockerTargetEnvironmentConfiguration.MyState> {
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

  override fun getState(): MyState = values

  override fun loadState(state: MyState) {
    values = state
  }

  abstract class MyStateBase : BaseState() {
    /**
     * A string that is never null; it counts as unchanged while it equals [defaultValue].
     */
    protected fun notNullString(defaultValue: String = "") =
      property(defaultValue, DockerTargetEnvironmentConfigurationMyStateBaseNotNullStringClosure(defaultValue))
  }

  class MyState : MyStateBase() {
    var dockerServerName: String? by string()
    var buildNotPull: Boolean by property(true)
    var buildImageConfig: BuildImageConfig = BuildImageConfig()
    var pullImageConfig: PullImageConfig = PullImageConfig()
    var containerConfig: ContainerConfig = ContainerConfig()
  }

  class BuildImageConfig : MyStateBase() {
    var dockerFile: String? by string()
    var contextFolder: String? by string()
    var builtImageTag: String? by string()
    var buildCliOptions: String by notNullString()
    var buildArgs: String by notNullString()
    var rebuildEveryTime: Boolean by property(false)

    /** [builtImageTag] as the settings page edits it: empty while none is set. */
    @get:Transient
    var imageTag: String
      get() = builtImageTag ?: ""
      set(value) {
        builtImageTag = value.ifEmpty { null }
      }

    /** [buildCliOptions] under the settings page's name. */
    @get:Transient
    var buildOptions: String
      get() = buildCliOptions
      set(value) {
        buildCliOptions = value
      }
  }

  class PullImageConfig : MyStateBase() {
    var tagToPull: String? by string()

    /** [tagToPull] as the settings page edits it: empty while none is set. */
    @get:Transient
    var imageTag: String
      get() = tagToPull ?: ""
      set(value) {
        tagToPull = value.ifEmpty { null }
      }
  }

  class ContainerConfig : MyStateBase() {
    var runCliOptions: String by notNullString()
  }
}

