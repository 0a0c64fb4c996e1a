/*
 * Runs a command inside the agent's container and gathers its stdout, stderr and exit code into a
 * ProcessOutput once the exec future completes. The command line, any failure and the exit code
 * are echoed to the TTY sink. The file also turns bare LF line endings into CRLF, and adds colored
 * info and warn printing helpers for TtySink.
 */
package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.remote.exec
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.execution.process.ProcessOutput
import com.intellij.ide.IdeCoreBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.NlsSafe
import org.jetbrains.annotations.Nls
import java.util.concurrent.CompletableFuture

private const val CR = '\r'
private const val LF = '\n'

private const val CRLF = "$CR$LF"

fun RemoteDockerApplicationRuntime.execInContainer(command: List<String>, ttySink: TtySink): CompletableFuture<ProcessOutput> {
  val script = command.joinToString(" ")
  // Each stream gets its own consumer, so stdout and stderr stay apart in the resulting
  // ProcessOutput.
  val stdoutConsumer = OutputConsumer(ttySink)
  val stderrConsumer = OutputConsumer(ttySink)

  ttySink.info("#$script")

  val exitCodeFuture = agent.exec(agentContainer.containerId,
                                  command.toTypedArray(),
                                  false,
                                  onOutput = stdoutConsumer,
                                  onError = stderrConsumer)

  // On failure this only logs and warns. The thenApply stage is then skipped, so the returned
  // future completes exceptionally and no ProcessOutput is built.
  return exitCodeFuture.whenComplete { _, e ->
    if (e != null) {
      Logger.getInstance(RemoteDockerApplicationRuntime::class.java).debug("Docker exec command failed", e)
      ttySink.warn(DockerBundle.message("DockerTargetIntrospectable.failed.to.execute.command.in.running.container", e.localizedMessage))
    }
  }.thenApply { exitCode ->
    ttySink.info(
      IdeCoreBundle.message("finished.with.exit.code.text.message", exitCode)
    )

    val stdout = stdoutConsumer.output
    val stderr = stderrConsumer.output

    ProcessOutput(stdout, stderr, exitCode, false, false)
  }
}


@NlsSafe
fun normalizeNewLines(s: String): String {
  // Copies the text segment by segment, each segment ending at an LF. Example: "a\nb\r\nc" becomes
  // "a\r\nb\r\nc". An empty string returns "".
  val result = StringBuilder()

  var curIndex = 0

  while (curIndex < s.length) {
    val nextLFIndex = s.indexOf(LF, curIndex)

    if (nextLFIndex == -1) {
      val s1 = s.substring(curIndex)
      result.append(s1)
      break
    }

    // An LF already preceded by CR is kept as it is. An LF at index 0 fails the first test and is
    // given a CR.
    if (nextLFIndex > 0 && s[nextLFIndex - 1] == CR) {
      val s1 = s.substring(curIndex, nextLFIndex + 1)
      result.append(s1)
      curIndex = nextLFIndex + 1
    }
    else {
      val s1 = s.substring(curIndex, nextLFIndex)
      result.append(s1)
      result.append(CRLF)

      curIndex = nextLFIndex + 1
    }
  }

  return result.toString()
  // normalize line '\n' line endings with CRLF new lines
}

fun TtySink.info(@Nls message: String) = this.coloredTtyPrintln(message, TtySink.Colors.BLUE)

fun TtySink.warn(@Nls message: String) = this.coloredTtyPrintln(message, TtySink.Colors.ORANGE)
