package com.intellij.docker.agent.util

import com.github.dockerjava.api.command.SyncDockerCmd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Wraps the execution of the command on IO Dispatcher.
// The command blocks the running thread, no matter what it is.
suspend fun <RES_T> SyncDockerCmd<RES_T>.execOnIO(): RES_T {
  // exec() blocks, so it runs on the IO pool. Cancellation does not interrupt it.
  return withContext(Dispatchers.IO) {
    @Suppress("BlockingMethodInNonBlockingContext")
    exec()
  }
}

@JvmName("execCmdOnIO")
suspend fun <RES_T> execOnIO(cmd: SyncDockerCmd<RES_T>): RES_T = cmd.execOnIO()
