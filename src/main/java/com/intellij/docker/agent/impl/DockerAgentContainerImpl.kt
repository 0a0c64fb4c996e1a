/*
 * Wraps one Docker container, given as a docker-java Container summary plus optional inspection
 * data, and exposes lifecycle, copy, log, exec, attach and wait operations. Most operations hand a
 * closure class or anonymous Computation to promiseApiTask, so callers get a CompletableFuture.
 * captureExecOutput instead completes its own future from the exec callback, and
 * copyContentToContainer is a suspend call that talks to Docker directly. The top-level
 * inspectContainer turns an inspect response into a creation config plus state. A companion map
 * shared by every instance keeps the last log timestamp per container for DockerLogPipe.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.api.model.Container
import com.intellij.docker.agent.settings.DockerAgentContainerInspection
import com.intellij.docker.agent.util.execOnIO
import com.github.dockerjava.api.command.InspectContainerResponse
import com.github.dockerjava.api.command.WaitContainerResultCallback
import com.github.dockerjava.api.exception.DockerException
import com.github.dockerjava.api.exception.NotFoundException
import com.github.dockerjava.core.command.ExecStartResultCallback
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.pipe.DockerAttachPipe
import com.intellij.docker.agent.pipe.DockerExecPipeImpl
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.createExecCmd
import com.intellij.docker.agent.util.getOrNull
import com.intellij.docker.agent.util.DockerUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.time.ZonedDateTime
import java.util.LinkedHashMap
import java.util.concurrent.CompletableFuture
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream

/**
 * Inspects on the IO path, then copies values from the inspection view into a fresh config through
 * a value transfer. The name is set first, and only when the response has one. The result pairs
 * that config with the raw container state.
 */
suspend fun DockerClient.inspectContainer(container: Container): DockerAgentContainerInspection {
  val inspectContainerCmd = inspectContainerCmd(container.id)
  val inspectResponse = inspectContainerCmd.execOnIO()
  val inspection: CreateContainerCmdInspection = CreateContainerCmdInspection(inspectResponse)
  val cmdConfig: CreateContainerCmdConfig = CreateContainerCmdConfig()
  val containerName: String? = inspectResponse.name

  if (containerName != null) {
    cmdConfig.withName(containerName)
  }

  // The lambda returns its argument unchanged.
  val transfer: CreateContainerCmdValueTransfer = createContainerCmdValueTransfer { it }
  transfer.transferFromTo(inspection, cmdConfig)
  return DockerAgentContainerInspectionImpl(
    cmdConfig,
    inspectResponse.state)
}

internal class DockerAgentContainerImpl(context: DockerAgentContext, override val container: Container,
                                        override val containerAdditionalData: DockerAgentContainerInspection?)
  : DockerAgentApplicationBase(context), DockerAgentContainer {
  /**
   * The !! makes any access throw when the summary has no id, and every operation below reads this
   * id.
   */
  override val containerId: String
    get() = container.getId()!!

  override fun getPresentableName(): String {
    return container.getNames().joinForPresentableName()
  }

  override fun getUniqueName(): String {
    return containerId
  }

  /**
   * Only the first name is used; it is null when names are null or empty.
   */
  override val containerName: String?
    get() = container.names?.firstOrNull()

  override val containerLabels: Map<String, String>
    get() = container.getLabels() ?: emptyMap()

  override val containerNames: Array<out String>
    get() = container.names ?: emptyArray()

  /**
   * Each lifecycle method passes this instance to its own closure class, and that closure makes
   * the Docker call.
   */
  override fun startContainer() : CompletableFuture<Unit> = promiseApiTask(context = context, computation = DockerAgentContainerImplStartContainerClosure(this))

  override fun stopContainer() = promiseApiTask(context = context, computation = DockerAgentContainerImplStopContainerClosure(this))

  override fun pauseContainer() = promiseApiTask(context = context, computation = DockerAgentContainerImplPauseContainerClosure(this))

  override fun unpauseContainer() = promiseApiTask(context = context, computation = DockerAgentContainerImplUnpauseContainerClosure(this))

  /**
   * Builds a one-entry tar in memory, named by targetPath, and uploads it with remote path "/".
   * For example, targetPath "tmp/a.txt" is extracted as /tmp/a.txt.
   */
  override suspend fun copyContentToContainer(bytes: ByteArray, targetPath: String) {
    ByteArrayOutputStream().use { byteArrayOutputStream ->
      TarArchiveOutputStream(byteArrayOutputStream).use { tarArchive ->
        tarArchive.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX)
        tarArchive.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX)
        val tarEntry = TarArchiveEntry(targetPath)
        // The size must be set before putArchiveEntry, because the header is written there.
        tarEntry.size = bytes.size.toLong()
        tarArchive.putArchiveEntry(tarEntry)
        tarArchive.write(bytes)
        tarArchive.closeArchiveEntry()
        // finish writes the end-of-archive blocks, so the bytes read on the next line form a
        // complete tar. The upload happens inside both use blocks, before the streams close.
        tarArchive.finish()
        agent.dockerClient.copyArchiveToContainerCmd(containerId).withTarInputStream(ByteArrayInputStream(byteArrayOutputStream.toByteArray())).withRemotePath("/").exec()
      }
    }
  }

  override fun restartContainer() = promiseApiTask(context = context, computation = DockerAgentContainerImplRestartContainerClosure(this))


  override fun killContainer() = promiseApiTask(context = context, computation = DockerAgentContainerImplKillContainerClosure(this))

  override fun deleteContainer() = promiseApiTask(context = context, computation = DockerAgentContainerImplDeleteContainerClosure(this))

  override fun deleteContainerWithVolumes() = promiseApiTask(context = context, computation = DockerAgentContainerImplDeleteContainerWithVolumesClosure(this))

  override fun showLog(withTimestamps: Boolean, tail: Int): CompletableFuture<DockerLogPipe> = promiseApiTask(
    context, object : ApiTask.Computation<DockerLogPipe> {
    // The stored timestamp is null when this container has no entry yet or has been evicted.
    override suspend fun run(): DockerLogPipe =
      DockerLogPipe(lastMessageTimestamp = ourContainerLastMessageTimestampMap[containerId], context = context,
                    containerId = containerId, withTimestamps = withTimestamps, tail = tail).invoke()
  })

  /**
   * A NotFoundException with a message is rethrown as is. A null or blank message is replaced by
   * an ApiTaskException with localized text naming the shortened id.
   */
  override suspend fun callDockerJavaInspection(): InspectContainerResponse {
    return try {
      execOnIO(client.inspectContainerCmd(containerId))
    }
    catch(e : NotFoundException) {
      throw e.takeIf { !it.message.isNullOrBlank() } ?:
        ApiTaskException(DockerAgentBundle.message("DockerAgentContainerImpl.cannot.inspect.container.0.not.found", DockerUtil.shortedId(containerId)))
    }
  }

  companion object {
    // Access-ordered map keeping the last log message timestamp for at most 10 containers
    private val ourContainerLastMessageTimestampMap = object : LinkedHashMap<String, ZonedDateTime>(10, 0.75f, true) {
      // Eviction is checked after each insert. Because the map is in access order, a read in
      // showLog keeps an entry alive; when an 11th container is added, the least recently touched
      // one is dropped.
      override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ZonedDateTime>): Boolean {
        return size > 10
      }
    }
  }

  override fun copyArchiveFromContainer(sourceDirPath: String): CompletableFuture<InputStream>{
    return promiseApiTask(context = context, computation = DockerAgentContainerImplCopyArchiveFromContainerClosure(this, sourceDirPath))
  }

  /**
   * Calls getOrNull on the async future and discards its result.
   */
  override fun copyArchiveToContainer(remoteDirPath: String, localDirPath: String) {
    copyArchiveToContainerAsync(remoteDirPath, localDirPath).getOrNull()
  }

  override fun copyArchiveToContainerAsync(remoteDirPath: String, localDirPath: String): CompletableFuture<Unit> {
    // The closure takes the local path before the remote path, the reverse of this method's
    // parameters.
    return promiseApiTask(context = context, computation = DockerAgentContainerImplCopyArchiveToContainerAsyncClosure(this, localDirPath, remoteDirPath))
  }

  override fun waitForExit(): CompletableFuture<Int> {
    return promiseApiTask(
      context, object : ApiTask.Computation<Int> {
      // The task waits until the container exits and returns its status code. -1 stands for a
      // container that was not found.
      override suspend fun run(): Int {
        return try {
          client.waitContainerCmd(containerId)
            .exec(WaitContainerResultCallback())
            .awaitStatusCode()
        } catch (e: NotFoundException) {
          -1
        }
      }
    }
    )
  }

  /**
   * The closure produces the process listing as a JSON string.
   */
  override fun computeProcessesJson() : CompletableFuture<String> = promiseApiTask(context, DockerAgentContainerImplComputeProcessesJsonClosure(this))

  override fun attach(): CompletableFuture<DockerTerminalPipe> = promiseApiTask(
    context, object : ApiTask.Computation<DockerTerminalPipe> {
      override suspend fun run(): DockerTerminalPipe =
        DockerAttachPipe(containerId, context).start()
    })

  override fun exec(command: Array<String>, workingDir: String?, envVars: List<String>) : CompletableFuture<DockerTerminalPipe> = promiseApiTask(
    context, object : ApiTask.Computation<DockerTerminalPipe> {
      override suspend fun run(): DockerTerminalPipe {
        // The exec instance is created first; its id then drives the pipe that is started.
        val execId = agent.createExecCmd(containerId, true, command, workingDir, envVars)
        return DockerExecPipeImpl(execId, context, true).start()
      }
    })

  /**
   * The exec is created on the caller's thread, outside any API task, so a failure there is thrown
   * directly and does not reach the future. The try only covers the start command.
   */
  override fun captureExecOutput(command: Array<String>, includeErr: Boolean) : CompletableFuture<ByteArray> {
    val newExecId = agent.createExecCmd(containerId, false, command)
    val promise = CompletableFuture<ByteArray>()
    try {
      client.execStartCmd(newExecId).use { execStartCmd ->
        val capturedOut = ByteArrayOutputStream()
        // With includeErr, stderr goes into the same buffer as stdout and is interleaved with it.
        // Otherwise stderr is collected in a separate buffer that is never returned.
        val capturedErr = if (includeErr) capturedOut else ByteArrayOutputStream()
        execStartCmd.withDetach(false).exec(object: ExecStartResultCallback(capturedOut, capturedErr) {
          override fun onError(throwable: Throwable) {
            // The future fails before the parent handler runs. Because onComplete checks isDone, a
            // later completion cannot overwrite the error.
            promise.completeExceptionally(throwable)
            super.onError(throwable)
          }

          override fun onComplete() {
            if (!promise.isDone) {
              promise.complete(capturedOut.toByteArray())
            }
            super.onComplete()
          }
        })
      }
    }
    catch (e: DockerException) {
      promise.completeExceptionally(e)
    }

    // The future may still be pending here; the callback completes it later.
    return promise
  }

  override fun updateContainer(config: DockerAgentContainerConfig) : CompletableFuture<Unit> {
    val future = promiseApiTask(context, DockerAgentContainerImplUpdateContainerClosure(this, config))
    // On failure a synthetic UpdateFailed event is posted, but only when the agent is a
    // DockerAgentImpl. The returned future still completes with the original error.
    val future2 = future.whenComplete { _, error ->
      if (error != null) {
        (agent as? DockerAgentImpl)?.processSyntheticEvent(DockerEvent.Container.UpdateFailed(containerId))
      }
    }
    // The caller gets the derived future, so it sees completion only after the failure hook has
    // run.
    return future2
  }
}
