/*
 * Runs an image preparation in stages: the subclass opens a channel whose output is redirected to
 * the terminal, the subclass then resolves the resulting image, and the image is introspected when
 * the language runtime offers an introspector. Subclasses supply prepareChannel and
 * onChannelFinished, and every status line goes through println to the shared TtySink.
 */
package com.intellij.docker.remote.run.target.prepare

import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetIntrospectable
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.docker.ui.utils.DockerRedirectToTerminal
import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.runtimeType
import com.intellij.remoteServer.util.ServerRuntimeException
import org.jetbrains.annotations.Nls
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture

abstract class PrepareImageOperation(
  protected val docker: RemoteDockerRuntime,
  private val ttySink: TtySink
) {

  /**
   * Prepares the channel, redirects its output to the terminal,
   * and finally invokes on channel finished callback and introspection if possible.
   */
  fun perform(languageRuntime: LanguageRuntimeConfiguration?): CompletableFuture<DockerAgentImage?> =
    DockerRedirectToTerminal(ttySink).redirectToTerminalLater(prepareChannel())
    .thenApply {
      // A ServerRuntimeException from the lookup is printed and turned into null, so the future
      // completes normally and introspection is skipped.
      try {
        onChannelFinished(it).apply {
          if (this == null) println(DockerBundle.message("PrepareImageOperation.unable.to.find.an.image.for.introspection"))
        }
      }
      catch (e: ServerRuntimeException) {
        println(DockerBundle.message("PrepareImageOperation.failed.to.find.image.for.introspection", e.message), )
        null
      }
    }
    .thenCompose { introspect(it, languageRuntime) }

  protected fun println(@Nls text: String) = ttySink.ttyPrintln(text)

  private fun introspect(image: DockerAgentImage?, languageRuntime: LanguageRuntimeConfiguration?): CompletableFuture<DockerAgentImage?> =
    CompletableFuture.completedFuture(image).run {
      // Without an image, a runtime, a runtime type or an introspector, the already completed
      // future with the image, possibly null, is returned as is.
      if (image == null || languageRuntime == null) return@run this
      val runtimeType = languageRuntime.runtimeType ?: return@run this
      val introspector = runtimeType.createIntrospector(languageRuntime) ?: return@run this
      val introspectable = DockerTargetIntrospectable(docker, image, ttySink)
      // The result is replaced by the image; whenComplete lets an introspection error pass on to
      // the caller.
      introspector.introspect(introspectable)
        .thenApply { image }
        .whenComplete { _, err ->
          if (err == null) println(DockerBundle.message("PrepareImageOperation.introspection.completed"))
          else println(DockerBundle.message("PrepareImageOperation.introspection.completed.with.error", err.message))
          // Shutdown runs whether introspection succeeded or failed.
          introspectable.shutdown()
        }
    }

  protected abstract fun prepareChannel(): CompletableFuture<BlockingQueue<ByteArray>>

  /**
   * Implementations may throw this when the image lookup fails; perform catches it.
   */
  @Throws(ServerRuntimeException::class)
  protected abstract fun onChannelFinished(auxDetails: List<DockerResponseItem.AuxDetail>): DockerAgentImage?

}
