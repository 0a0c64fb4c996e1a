package com.intellij.docker.agent.cli

import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * A command-line program run as a child process. Listeners get the output line by line, each line
 * with its line break; a process started with [PtyOptions] gets that terminal size where the
 * implementation runs it in a pseudo-terminal.
 */
interface Cli {
  val exePath: String

  fun <T> execAsync(args: List<String>,
                    env: Map<String, String?> = emptyMap(),
                    stdoutListener: (String) -> Unit = {},
                    stderrListener: (String) -> Unit = {},
                    exitListener: (Int) -> Unit = {},
                    workingDirectory: String? = null,
                    options: PtyOptions? = null,
                    input: Path? = null,
                    resultProducer: (Int) -> T): AsyncCliProcess<T>

  fun execAsync(args: List<String>,
                env: Map<String, String?> = emptyMap(),
                stdoutListener: (String) -> Unit = {},
                stderrListener: (String) -> Unit = {},
                exitListener: (Int) -> Unit = {},
                workingDirectory: String? = null,
                options: PtyOptions? = null,
                input: Path? = null): AsyncCliProcess<Int> =
    execAsync(args, env, stdoutListener, stderrListener, exitListener, workingDirectory, options, input) { it }

  /**
   * Like [execAsync], and also collects both outputs into the [ProcessResult].
   */
  fun execAsyncWithResult(args: List<String>,
                          env: Map<String, String?> = emptyMap(),
                          stdoutListener: (String) -> Unit = {},
                          stderrListener: (String) -> Unit = {},
                          exitListener: (Int) -> Unit = {},
                          workingDirectory: String? = null,
                          options: PtyOptions? = null,
                          input: Path? = null): AsyncCliProcess<ProcessResult> {
    val stdOut = java.util.Collections.synchronizedList(ArrayList<String>())
    val stdErr = java.util.Collections.synchronizedList(ArrayList<String>())
    return execAsync(args, env,
                     { stdOut.add(it); stdoutListener(it) },
                     { stdErr.add(it); stderrListener(it) },
                     exitListener, workingDirectory, options, input) { exitCode ->
      ProcessResult(exitCode, stdOut.toList(), stdErr.toList())
    }
  }

  /**
   * Runs the program with [args] on a pooled thread and hands its output lines, trimmed of line
   * breaks, to [transform]. The future fails when the program exits with a non-zero code (message:
   * its error output) or runs longer than [timeoutMillis].
   */
  fun <T> makePromise(vararg args: String, timeoutMillis: Long = DEFAULT_TIMEOUT_MILLIS, transform: (List<String>) -> T): CompletableFuture<T> =
    CompletableFuture.supplyAsync {
      val process = execAsyncWithResult(args.toList())
      val result = try {
        process.await(timeoutMillis)
      }
      catch (e: AsyncCliProcess.TimeoutException) {
        throw TimeoutException("$exePath ${args.joinToString(" ")} timed out after $timeoutMillis ms")
      }
      if (result.exitCode != 0) {
        throw CliException(result.exitCode, result.stdErr.joinToString("").trim().ifEmpty { "$exePath exited with code ${result.exitCode}" })
      }
      transform(result.stdOut.map { it.trimEnd('\r', '\n') })
    }

  data class PtyOptions(val columns: Int, val rows: Int)

  class CliException(val exitCode: Int, message: String) : RuntimeException(message)

  companion object {
    val DEFAULT_TIMEOUT_MILLIS: Long = TimeUnit.MINUTES.toMillis(1)
  }
}
