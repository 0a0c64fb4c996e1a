/*
 * Waits briefly after an SSH session is created and, if the session is still connected, starts two
 * lookups for remote server information in parallel on the IO dispatcher. A Known result from the
 * Windows lookup is used; any other Windows result, including null, falls back to awaiting the
 * Linux lookup. A non-null result is emitted into the shared remoteServerInfoFlow. Errors are
 * logged or rethrown by type, and the scope's children are cancelled at the end.
 */
package com.intellij.ssh.fus

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.ssh.SshException
import com.intellij.ssh.SshSession
import com.intellij.ssh.fus.SshApplicationUsagesCollector.RemoteServerInfo
import com.intellij.ssh.fus.SshApplicationUsagesCollector.SharedFields
import com.intellij.ssh.fus.SshApplicationUsagesCollector.SshConnectionListener
import java.io.IOException
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay

/**
 * Runs as a suspend function that takes the coroutine scope in which both lookups are started as
 * children.
 */
internal class SshApplicationUsagesCollectorSshConnectionListenerConnectionCreatedClosure(
  private val session: SshSession,
  private val listener: SshConnectionListener,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // Read before the try block so the catch branch can still log user, host and port.
    val uhpTriple = Triple(session.userName, session.host, session.port)
    val (user, host, port) = uhpTriple
    try {
      // The wait is 500 ms in unit-test mode and 3 s otherwise; a cancellation during the wait is
      // rethrown by the catch below.
      delay(if (ApplicationManager.getApplication().isUnitTestMode) 500.milliseconds else 3.seconds)

      if (session.isConnected) {
        val linuxInfoFuture = scope.async(
          Dispatchers.IO,
          block = SshApplicationUsagesCollectorSshConnectionListenerConnectionCreatedLinuxInfoFutureClosure1x1(host, port, user, uhpTriple)
        )
        val windowsInfoFuture = scope.async(
          Dispatchers.IO,
          block = SshApplicationUsagesCollectorSshConnectionListenerConnectionCreatedWindowsInfoFutureClosure1x1(host, port, user, uhpTriple, listener)
        )

        // A recognized Windows server wins; otherwise fall back to the Linux probe.
        val info = when (val windowsInfo = windowsInfoFuture.await()) {
          is RemoteServerInfo.Known -> windowsInfo
          is RemoteServerInfo.FailedToParse, is RemoteServerInfo.ForbiddenExec, null -> linuxInfoFuture.await()
        }
        // If the Linux lookup also returns null, nothing is emitted.
        if (info != null) {
          serviceAsync<SharedFields>().remoteServerInfoFlow.emit(info)
        }
      }
      else {
        LOG.info("$session got disconnected quickly after connection. Won't collect any statistic from it.")
      }
    }
    catch (err: Throwable) {
      // Control-flow exceptions, cancellation and non-Exception throwables are rethrown;
      // I/O and SSH failures are expected on flaky links and only logged at info level.
      when (err) {
        is ControlFlowException -> throw err
        is CancellationException -> throw err
        is IOException, is SshException -> LOG.info("Failed to get stats about just connected SSH server ${user}@${host}:$port due to: $err")
        is Exception -> LOG.error("Failed to get stats about just connected SSH server ${user}@${host}:$port due to: $err")
        else -> throw err
      }
    }
    finally {
      // Cancels every child of the scope that is still running, such as the Linux lookup left
      // unawaited after a Known Windows result.
      scope.coroutineContext.cancelChildren()
    }
  }
}
