package com.intellij.ssh

import com.intellij.ssh.channels.ExecChannel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.SequenceInputStream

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

/**
 * Watches a stream of a command patched by [RunViaSudoInfo.patchCommand] for sudo's password prompt and answers it.
 *
 * The prompt and the success line are consumed; [doWork] returns whether sudo let the command run, and the monitored
 * stream as the caller should read it from now on (what was read past the success line, then the rest of the stream).
 * "Sorry, try again." means the given password was wrong: the provider is not asked twice, the attempt is failed.
 */
class SudoPromptFiniteStateMachine(private val outputStream: OutputStream,
                                   private val monitoredStream: InputStream,
                                   private val ptyMode: Boolean,
                                   private val runViaSudoInfo: RunViaSudoInfo,
                                   private val passwordProvider: PasswordStringProvider) {
  fun doWork(): Pair<Boolean, InputStream> {
    val prompt = runViaSudoInfo.passwordPrompt.toByteArray(Charsets.US_ASCII)
    val success = runViaSudoInfo.successMarker.toByteArray(Charsets.US_ASCII)
    val buffer = ByteArrayOutputStream()
    while (true) {
      val b = monitoredStream.read()
      if (b < 0) {
        return false to ByteArrayInputStream(buffer.toByteArray())
      }
      buffer.write(b)
      val bytes = buffer.toByteArray()
      when {
        bytes.endsWith(prompt) -> {
          val password = passwordProvider.getPassword() ?: return false to ByteArrayInputStream(ByteArray(0))
          outputStream.write((password + "\n").toByteArray(Charsets.UTF_8))
          outputStream.flush()
          buffer.reset()
        }
        bytes.endsWith(TRY_AGAIN) -> {
          return false to SequenceInputStream(ByteArrayInputStream(bytes), monitoredStream)
        }
        bytes.endsWith(success) -> {
          // The rest of the marker line (the line break, "\r\n" under a PTY) is not the command's output either
          var next = monitoredStream.read()
          if (next == '\r'.code) next = monitoredStream.read()
          val rest = if (next < 0 || next == '\n'.code) ByteArray(0) else byteArrayOf(next.toByte())
          return true to SequenceInputStream(ByteArrayInputStream(rest), monitoredStream)
        }
      }
    }
  }

  private fun ByteArray.endsWith(suffix: ByteArray): Boolean =
    size >= suffix.size && suffix.indices.all { this[size - suffix.size + it] == suffix[it] }
}
