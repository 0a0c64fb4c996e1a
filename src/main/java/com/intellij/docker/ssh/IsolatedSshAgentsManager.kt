/*
 * Keeps one isolated ssh-agent per SSH configuration id. The agent is started on the first request
 * for that id, and the resulting IsolatedSshAgent is cached and returned by later calls.
 */
package com.intellij.docker.ssh

import com.intellij.docker.cli.CliExecutor
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.ssh.config.unified.SshConfig
import java.util.concurrent.ConcurrentHashMap

@Service
internal class IsolatedSshAgentsManager {
  private val myIsolatedSshAgents = ConcurrentHashMap<String, IsolatedSshAgent>()

  fun getAgent(config: SshConfig): IsolatedSshAgent? {
    // Windows gets no isolated agent, so callers must handle null.
    if (SystemInfo.isWindows) {
      return null
    }

    // ConcurrentHashMap.computeIfAbsent runs the block at most once per id, so concurrent first
    // calls for the same configuration start only one agent process.
    return myIsolatedSshAgents.computeIfAbsent(config.id) {
      val socketPath = FileUtilRt.generateRandomTemporaryPath("saf", "").path
      // -D keeps ssh-agent in the foreground and -a binds it to the random socket path. The
      // returned future is not awaited, so the agent is cached while its process keeps running,
      // and a nonzero exit is only logged.
      CliExecutor("ssh-agent").execAsyncWithResult(
        args = listOf("-D", "-a", socketPath),
        stdoutListener = logger::warn,
        stderrListener = logger::info,
        exitListener = {
          if (it != 0) {
            logger.warn("`ssh-agent -D -a` command for `${config.presentableFullName}` is exited with `$it` exit code")
          }
        },
      )
      IsolatedSshAgent(socketPath)
    }
  }

  companion object {
    fun getInstance(): IsolatedSshAgentsManager = service()

    private val logger = logger<IsolatedSshAgentsManager>()
  }
}
