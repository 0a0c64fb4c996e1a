/*
 * Runs git commands in a repository root and turns their standard output into commit hashes, blob
 * hashes by path, or changed paths. Each public method hands a line parser to runGitCommand, which
 * sets up a GitLineHandler, streams stdout lines to that parser as they arrive, and logs how long
 * the command took. Failures other than control-flow exceptions are logged at debug level and
 * swallowed, so callers get whatever output arrived before the failure, often nothing.
 */
package com.intellij.indexing.shared.ultimate.git

import com.intellij.externalProcessAuthHelper.AuthenticationMode
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil
import git4idea.commands.Git
import git4idea.commands.GitCommand
import git4idea.commands.GitLineHandler
import git4idea.commands.GitLineHandlerListener
import java.nio.file.Path

object ProjectGitHelper {

  private val LOG = Logger.getInstance(ProjectGitHelper::class.java)

  private fun runGitCommand(
    project: Project?,
    root: Path,
    command: GitCommand,
    params: List<String>,
    indicator: ProgressIndicator? = null,
    throwOnError: Boolean = true,
    stdoutLinesConsumer: (String) -> Unit,
  ) {
    // Start time for the duration logged in finally, which runs on success and on failure alike.
    val time = System.currentTimeMillis()
    try {
      val handler = GitLineHandler(project, root.toFile(), command)
      // Silent authentication mode keeps a background command from asking for credentials.
      handler.setIgnoreAuthenticationMode(AuthenticationMode.SILENT)
      handler.setWithMediator(false)
      handler.addParameters(*params.toTypedArray())
      handler.addLineListener(object: GitLineHandlerListener {
        override fun onLineAvailable(line: String?, outputType: Key<out Any?>?) {
          // Checked on every line, so a cancelled indicator stops a long listing mid-stream; that
          // exception is a control-flow exception and is rethrown below.
          indicator?.checkCanceled()
          if (outputType == ProcessOutputTypes.STDOUT && line != null) {
            stdoutLinesConsumer(line)
          }
        }
      })
      val result = Git.getInstance().runCommandWithoutCollectingOutput(handler)
      if (throwOnError) {
        result.throwOnError()
      }
    }
    catch (t: Exception) {
      // Cancellation and other control-flow exceptions must propagate; anything else, including a
      // failed exit when throwOnError is set, only reaches the debug log.
      if (t is ControlFlowException) throw t
      LOG.debug("Shared Indexes Git command $command with $params failed ${t.message}", t)
    }
    finally {
      // Clamped to at least 1 ms, so a command that finishes within the same millisecond is
      // reported as 1 ms.
      val duration = (System.currentTimeMillis() - time).coerceAtLeast(1L)
      LOG.info("Shared Indexes git ${command.name} took ${StringUtil.formatDuration(duration)}")
    }
  }

  fun logRecentCommits(project: Project?, root: Path, limit: Int = 2048): List<String> {
    // An insertion-ordered set: drops duplicate hashes while keeping the order git printed them
    // in.
    val result = mutableSetOf<String>()
    // "-2048" limits git log to that many commits, and %H prints one full hash per line.
    runGitCommand(project, root, GitCommand.LOG, listOf("-$limit", "--topo-order", "--format=%H")) { line ->
      val text = line.trim()
      if (text.isNotBlank()) {
        result += text.lowercase()
      }
    }
    return result.toList()
  }

  fun logGitBlobHashes(project: Project, repo: Path, indicator: ProgressIndicator, consumer: (String, String) -> Unit) {
    runGitCommand(project, repo, GitCommand.LS_TREE, listOf("--full-tree", "-r", "HEAD"), indicator) { line ->
      val parts = line.split(' ', '\t', limit = 4)
      if (parts.size == 4 && parts[1] == "blob") {
        // The consumer receives the path first and the blob hash second.
        consumer(parts[3], parts[2])
      }
    }
  }

  fun logGitModifiedFiles(project: Project, repo: Path): Set<String> {
    val result = hashSetOf<String>()
    runGitCommand(project, repo, GitCommand.STATUS, listOf("--no-renames", "--porcelain=1", "--ignore-submodules")) { line ->
      val raw = line.drop(3)
      // Git wraps paths with unusual characters in quotes with backslash escapes; the quotes are
      // stripped and the escapes undone.
      val path = if (raw.length >= 2 && raw.startsWith('"') && raw.endsWith('"')) StringUtil.unescapeStringCharacters(raw.substring(1, raw.length - 1)) else raw
      if (path.isNotBlank()) result += path
    }
    return result
  }

}
