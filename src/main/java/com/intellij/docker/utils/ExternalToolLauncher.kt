package com.intellij.docker.utils

import com.intellij.docker.agent.cli.Cli
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs one call of a helper tool's CLI off the UI thread and waits for it; any failure of the tool (not found, non-zero
 * exit, timeout) comes back as [ExternalToolException] with the tool's message.
 */
class ExternalToolLauncher<C : Cli>(private val cli: C) {
  @Throws(ExternalToolException::class)
  suspend fun <T> launch(call: (C) -> CompletableFuture<T>): T {
    try {
      return withContext(Dispatchers.IO) { call(cli).await() }
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Exception) {
      throw ExternalToolException(e.message ?: cli.exePath, e)
    }
  }
}
