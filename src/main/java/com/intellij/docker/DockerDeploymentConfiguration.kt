package com.intellij.docker

import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerLink
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration

/**
 * The settings of a Docker run configuration, for every kind of source: a Dockerfile (build, then
 * run), an image (run) or compose files (up). Strings left null and empty lists stand for unset
 * values.
 */
class DockerDeploymentConfiguration : DeploymentConfiguration(), DockerComposeUpOptions, DockerComposeDownOptions {
  /**
   * The Dockerfile or the first compose file; further compose files are in [secondarySourceFiles].
   */
  var sourceFilePath: String? = null
  var envFilePath: String? = null

  var pullImage: DockerAgentDeploymentConfig.PullImage = DockerAgentDeploymentConfig.PullImage.MISSING
  var isBuildKitEnabled: Boolean = false
  var buildCliOptions: String = ""
  var runCliOptions: String? = null
  var contextFolderPath: String? = null

  /**
   * The tags to build the image with (or the image to run), as typed; blanks are dropped when the
   * image is built.
   */
  var separateImageTags: List<String> = ArrayList()

  /**
   * The tags joined by commas, as the tags field shows them.
   */
  var allImageTagsJoined: String
    get() = separateImageTags.joinToString(",")
    set(value) {
      separateImageTags = value.split(",")
    }

  /**
   * The single tag (or image id) when exactly one is set; setting it replaces all tags.
   */
  var theOnlyImageTag: String?
    get() = separateImageTags.singleOrNull()
    set(value) {
      separateImageTags = listOfNotNull(value)
    }

  var containerName: String? = null
  var entrypoint: String? = null
  var command: String? = null
  var portBindings: List<DockerPortBinding> = ArrayList()
  var isPublishAllPorts: Boolean = false
  var links: List<DockerLink> = ArrayList()
  var volumeBindings: List<DockerVolumeBinding> = ArrayList()
  var envVars: List<DockerEnvVar> = ArrayList()
  var buildArgs: List<DockerEnvVar> = ArrayList()
  var imagesToPullBeforeRun: List<String> = ArrayList()
  var showCommandPreview: Boolean = false
  var isAttachToContainerNeeded: Boolean = false

  override var isBuildOnly: Boolean = false
  override var isBuildKitEnabledForCompose: Boolean = false
  override var isKeepExistingContainer: Boolean = false
  override var isUpNoDeps: Boolean = false
  override var isUpDetach: Boolean = true
  override var isUpRemoveOrphans: Boolean = false
  override var isUpNoStart: Boolean = false
  override var isUpNoBuild: Boolean = false
  override var isUpForceRecreate: Boolean = false
  override var isUpAttachDependencies: Boolean = false
  override var isUpRenewAnonVolumes: Boolean = false
  override var isUpAbortOnContainerExit: Boolean = false
  override var upExitCodeFromService: String = ""
  override var composeProjectName: String = ""
  override var isUpNoRecreate: Boolean = false
  override var isUpAlwaysRecreate: Boolean = false
  override var upTimeout: String = ""
  override var upScaledServices: Map<String, Int> = LinkedHashMap()
  override var isEnableCompatibilityMode: Boolean = false
  override var profiles: List<String> = ArrayList()
  override var secondarySourceFiles: List<String> = ArrayList()
  override var services: List<String> = ArrayList()

  override var removeImagesOnComposeDown: DockerComposeRemoveImagesOnDown = DockerComposeRemoveImagesOnDown.NONE
  override var removeOrphansOnComposeDown: Boolean = true
  override var isRemoveVolumesOnComposeDown: Boolean = false

  override fun makeCopy(): DockerComposeDownOptions =
    DockerComposeDownOptionsImpl(removeImagesOnComposeDown, removeOrphansOnComposeDown, isRemoveVolumesOnComposeDown)

  /**
   * The down options alone, detached from this configuration.
   */
  fun copyComposeDownOptions(): DockerComposeDownOptions = makeCopy()
}

/**
 * The tags typed in one field, separated by commas; blanks around and between them are dropped.
 */
fun splitTags(tags: String): List<String> = tags.split(",").map { it.trim() }.filter { it.isNotEmpty() }
