/*
 * Turns a deployment config into an asynchronous Engine API image build. forConfig resolves
 * absolute Dockerfile and context paths. withTtySink may route archive progress to a terminal.
 * execBuildImage then packs the archive, sets tags, build args and custom options, and starts the
 * build; the archive is disposed when the stream ends or when setup fails.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.command.BuildImageCmd
import com.github.dockerjava.api.model.BuildResponseItem
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.build.Dockerfile
import com.intellij.docker.agent.cli.model.DockerBuildCliParser
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.ResponseItemCallbackTemplate
import com.intellij.docker.agent.progress.TtySink
import java.io.File

/**
 * A build through the Engine API of a deployment's Dockerfile: the context folder (the custom one,
 * else the Dockerfile's folder) is packed, filtered by .dockerignore, into a temporary archive that
 * is deleted when the build ends.
 */
internal class BuildImageCmdWithCleanup private constructor(private val client: DockerClient,
                                                            private val config: DockerAgentDeploymentConfig,
                                                            private val dockerFile: File,
                                                            private val contextFolder: File) {
  /**
   * Stays TtySink.NULL unless withTtySink is called before execBuildImage, so archive progress
   * goes nowhere by default.
   */
  private var ttySink: TtySink = TtySink.NULL

  fun withTtySink(ttySink: TtySink): BuildImageCmdWithCleanup = also { this.ttySink = ttySink }

  @Throws(ApiTaskException::class)
  fun <T : ResultCallback<out BuildResponseItem?>> execBuildImage(callback: T): T {
    val archive = Dockerfile(dockerFile, contextFolder).buildContextFolderArchive(ttySink)
    try {
      val cmd: BuildImageCmd = client.buildImageCmd(archive.createInputStream(ttySink))
        .withDockerfilePath(archive.pathRelativeToBase(dockerFile.toPath()))
      // Blank tags are dropped and duplicates merged by the set, so ["app:1", " ", "app:1"]
      // becomes {"app:1"}; if nothing remains, no tag is set.
      config.imageTags?.filter { it.isNotBlank() }?.takeIf { it.isNotEmpty() }?.let { cmd.withTags(it.toSet()) }
      config.buildArgs?.forEach { DockerBuildCliParser.withBuildArg(cmd, it.name, it.value) }
      // Runs after tags and build args; an empty option string is skipped.
      config.customBuildOptions?.takeIf { it.isNotEmpty() }?.let { DockerBuildCliParser().parse(cmd, it) }
      // The callback takes over disposal of the archive when the stream finishes; this returns
      // without waiting for the build.
      @Suppress("UNCHECKED_CAST")
      cmd.exec(ResponseItemCallbackTemplate.withCleanup(callback as ResultCallback<BuildResponseItem>) { archive.dispose() })
      return callback
    }
    catch (e: Exception) {
      // A failure before the stream starts would otherwise leave the archive behind; the exception
      // is rethrown unchanged.
      archive.dispose()
      throw e
    }
  }

  companion object {
    @Throws(ApiTaskException::class)
    fun forConfig(client: DockerClient, config: DockerAgentDeploymentConfig): BuildImageCmdWithCleanup {
      val dockerFile = config.file ?: throw ApiTaskException(DockerAgentBundle.message("BuildImageCmdWithCleanup.dockerfile.is.not.specified"))
      // Without a custom context, the Dockerfile's own folder is the context.
      val contextFolder = config.customContextFolder ?: dockerFile.absoluteFile.parentFile
      return BuildImageCmdWithCleanup(client, config, dockerFile.absoluteFile, contextFolder.absoluteFile)
    }
  }
}
