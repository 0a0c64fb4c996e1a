package com.intellij.ssh

import com.intellij.ssh.channels.ExecChannel
import java.io.InputStream

private val TRY_AGAIN = "Sorry, try again.".toByteArray(Charsets.US_ASCII)

fun interactWithSudoOverSsh(execChannel: ExecChannel,
                            runViaSudoInfo: RunViaSudoInfo,
                            passwordProvider: PasswordStringProvider): ExecChannel {
  // With a PTY, stderr is merged into stdout, so the sudo prompt must be read from the input
  // stream.
  val monitorErrorStream = execChannel.hasPty
  val (success, newInputStream) = try {
    val streamToMonitor = if (monitorErrorStream) execChannel.inputStream else execChannel.errorStream
    SudoPromptFiniteStateMachine(execChannel.outputStream, streamToMonitor, monitorErrorStream,
                                 runViaSudoInfo, passwordProvider).doWork()
  }
  catch (t: Throwable) {
    execChannel.close()
    throw t
  }
  if (!success) {
    execChannel.close()
  }
  // Swaps in the monitored stream so callers never see the bytes already consumed while answering
  // sudo.
  return if (monitorErrorStream) object : ExecChannel by execChannel {
      override val inputStream: InputStream = newInputStream
    }
    else object : ExecChannel by execChannel {
      override val errorStream: InputStream get() = newInputStream
    }
}
