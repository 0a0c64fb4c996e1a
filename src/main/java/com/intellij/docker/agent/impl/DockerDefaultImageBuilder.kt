/*
 * Builds a Docker image by bridging docker-java's callback-based build command into a suspending
 * call. build first checks that the agent is connected and then suspends. It starts the build with
 * a callback that streams each response item to the tty sink and records the image tag and digest.
 * The coroutine resumes with that pair when the stream completes, or with the error when it fails.
 * Cancelling the coroutine closes the callback.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.BuildResponseItem
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.DockerCallbackWithTtySink
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.TtySink
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class DockerDefaultImageBuilder(private val ttySink: TtySink,
                                private val client: DockerClient,
                                private val config: DockerAgentDeploymentConfig,
                                private val agent: DockerAgent
) : DockerImageBuilder {
  @Throws(ApiTaskException::class)
  override suspend fun build(): DockerImageBuilderResult {
    if (!agent.isConnected) throw ApiTaskException(DockerAgentBundle.message("DockerDefaultImageBuilder.not.connected.to.docker"))
    // The isActive guards below keep the continuation from being resumed twice, for example when
    // an error or completion arrives after cancellation.
    val buildResult = suspendCancellableCoroutine<Pair<String?, String?>> {
      val coroutine = it
      val callback = object : BuildCallback(ttySink) {
        override fun doOnError(throwable: Throwable) {
          if (coroutine.isActive) coroutine.resumeWithException(throwable)
        }

        override fun onComplete() {
          // The parent's completion handling runs before the result is handed back.
          super.onComplete()
          if (coroutine.isActive) coroutine.resume(Pair(builtImageId, builtImageTag))
        }
      }
      coroutine.invokeOnCancellation {
        callback.close()
      }
      ttySink.coloredTtyPrintln(DockerAgentBundle.message("DockerDefaultImageBuilder.building.image"), TtySink.Colors.BLUE)
      val buildCommand = BuildImageCmdWithCleanup.forConfig(client, config)
      buildCommand.withTtySink(ttySink)
      buildCommand.execBuildImage(callback)
    }
    // Either value may be null if the build stream never reported the matching aux field.
    return DockerImageBuilderResult(buildResult.first, buildResult.second)
  }

  private open class BuildCallback(ttySink: TtySink) : DockerCallbackWithTtySink<BuildResponseItem?>(ttySink) {
    var builtImageId:String? = null
    var builtImageTag:String? = null
    /**
     * Null items are skipped. Tag and digest keep the last non-null value seen, so a later aux
     * entry overwrites an earlier one.
     */
    override fun onNext(buildResponseItem: BuildResponseItem?) {
      if (buildResponseItem != null) {
        val item = DockerResponseItem.fromAgentBuildItem(buildResponseItem).build()
        ttyHandler.handleItem(item)
        val aux = item.aux
        if (aux != null) {
          if (aux.tag != null) {
            builtImageTag = aux.tag
          }
          if (aux.digest != null) {
            builtImageId = aux.digest
          }
        }
      }
    }
  }
}
