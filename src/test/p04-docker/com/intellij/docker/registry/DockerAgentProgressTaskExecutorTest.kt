/*
 * Runs two tasks through the shared progress task executor and checks that the outcome each one
 * reports through its callback settles the returned future. Success gives Unit; failure gives an
 * ExecutionException whose cause carries the message passed to failed.
 */
package com.intellij.docker.registry

import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.OngoingProcess
import com.intellij.remoteServer.util.ServerRuntimeException
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

class DockerAgentProgressTaskExecutorTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Both tasks return this after reporting through the callback; cancelling it and waiting on it
   * do nothing.
   */
  private val finished = object : OngoingProcess {
    override fun cancel() {}
    override suspend fun waitForCompletion() {}
  }

  @Test
  fun `a pull task's outcome completes the future, a failure with the agent's message`() {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val executor = DockerAgentProgressTaskExecutor.instance

    val pulled = executor.performAsyncWithNotification(project, "Pull", "Pulled") { callback: DockerAgentProgressCallback ->
      callback.succeeded(null)
      finished
    }
    // get waits at most 10 seconds, so a future that never completes fails the test instead of
    // hanging it.
    assertEquals(Unit, pulled.get(10, TimeUnit.SECONDS))

    val failed = executor.performAsyncWithNotification(project, "Pull", "Pulled") { callback: DockerAgentProgressCallback ->
      callback.failed("manifest for nginx:nope not found")
      finished
    }
    // get wraps the failure in an ExecutionException; its cause is what the executor completed the
    // future with.
    val error = assertThrows<ExecutionException> { failed.get(10, TimeUnit.SECONDS) }.cause
    assertEquals(ServerRuntimeException::class.java, error?.javaClass)
    assertEquals("manifest for nginx:nope not found", error?.message)
  }
}
