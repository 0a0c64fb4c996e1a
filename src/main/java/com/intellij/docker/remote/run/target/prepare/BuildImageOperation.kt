/*
 * Builds a Docker image from the target's build settings and then works out which local image that
 * build produced. prepareChannel prints progress lines and starts an asynchronous build from a
 * deployment config whose getters read the target's build image settings each time they are
 * called. After the build output ends, onChannelFinished looks up the image by the last reported
 * tag, then the last reported digest, then the configured tag. Null or blank settings become null
 * rather than empty values.
 */
package com.intellij.docker.remote.run.target.prepare

import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.getSourceFile
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.text.nullize
import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture

class BuildImageOperation(
  private val project: Project,
  private val target: DockerTargetEnvironmentConfiguration,
  docker: RemoteDockerRuntime,
  ttySink: TtySink
) : PrepareImageOperation(docker, ttySink) {

  override fun prepareChannel(): CompletableFuture<BlockingQueue<ByteArray>> {
    println(DockerBundle.message("BuildImageOperation.connected"))
    println(DockerBundle.message("BuildImageOperation.waiting.for.build.operation"))
    return docker.asyncBuildImage(createDeploymentConfig())
  }

  override fun onChannelFinished(auxDetails: List<DockerResponseItem.AuxDetail>): DockerAgentImage? {
    println(DockerBundle.message("BuildImageOperation.build.completed"))
    println("")
    // The last non-empty tag wins: tags "a", "" and "b" lead to a lookup of "b", and only a found
    // image ends the search.
    auxDetails.mapNotNull { it.tag?.takeIf(String::isNotEmpty) }.lastOrNull()?.let {
      docker.findImageByNameOrId(it)?.let { image -> return image }
    }
    // Digests are matched as id prefixes, so a digest is only tried when no reported tag resolved
    // to an image.
    auxDetails.mapNotNull { it.digest?.takeIf(String::isNotEmpty) }.lastOrNull()?.let {
      docker.findImageByIdPrefix(it)?.let { image -> return image }
    }
    // This fallback returns the lookup result even when it is null, so a configured tag that
    // matches nothing ends the search with no image.
    target.values.buildImageConfig.builtImageTag.nullize(true)?.let {
      return docker.findImageByNameOrId(it)
    }
    return null
  }

  private fun createDeploymentConfig(): DockerAgentDeploymentConfig = object : DockerAgentDeploymentConfig {
    override fun sourceType(): String = DockerAgentSourceType.FILE.name

    // A value starting with "sha256:" is not passed as a tag; it is still used for lookup in
    // onChannelFinished. A blank setting gives an empty array.
    override fun getImageTags(): Array<String> =
      target.values.buildImageConfig.builtImageTag.nullize(true)?.takeUnless { it.startsWith("sha256:") }?.let { arrayOf(it) } ?: emptyArray()

    // Null or blank args give null; otherwise each parsed parameter becomes a variable.
    override fun getBuildArgs(): Array<DockerEnvVar>? =
      target.values.buildImageConfig.buildArgs.toParametersList()?.map { it.toDockerEnvVar() }?.toTypedArray()

    override fun getCustomBuildOptions(): Array<String>? =
      target.values.buildImageConfig.buildCliOptions.toParametersList()

    override fun getFile(): File? = resolvePath(project, target.values.buildImageConfig.dockerFile)

    override fun getCustomContextFolder(): File? = resolvePath(project, target.values.buildImageConfig.contextFolder)
  }

  companion object {

    /**
     * Null or blank paths give null, so no file or context folder is set in the config.
     */
    @JvmStatic
    fun resolvePath(project: Project, path: String?): File? = path.nullize(true)?.let { getSourceFile(project, it) }

    /**
     * Splits the text as a command-line parameter list, so quoted parts containing spaces stay as
     * one entry.
     */
    private fun String?.toParametersList(): Array<String>? = nullize(true)?.let { ParametersListUtil.parseToArray(it) }

    /**
     * Splits at the first '=': "KEY=a=b" gives KEY and "a=b", and "FLAG" gives FLAG with an empty
     * value.
     */
    private fun String.toDockerEnvVar(): DockerEnvVar = DockerEnvVarImpl(substringBefore('='), substringAfter('=', ""))

  }

}
