package com.intellij.ssh.fus

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.ssh.ConnectionBuilder
import com.intellij.ssh.interaction.PlatformSshPasswordProvider
import com.intellij.util.io.computeDetached
import com.intellij.util.io.copyToAsync
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.launch
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

private const val FAILED_TO_PARSE = "failed_to_parse"

private const val FORBIDDEN_EXEC = "forbidden_exec"

internal val remoteOsList = listOf("cygwin", "darwin", "freebsd", "linux", "msys", "windows_nt", FAILED_TO_PARSE, FORBIDDEN_EXEC)

internal val remoteArchList = listOf(
  "aarch64", "amd64", "arm64",
  "i386", "i686",
  "mips", "mips64", "mips64el", "mipsel",
  "x86_64",
  FAILED_TO_PARSE, FORBIDDEN_EXEC,
).map { it.lowercase(Locale.ROOT) }.distinct()

internal val LOG: Logger = logger<SshApplicationUsagesCollector>()

internal suspend fun execAndGetStdio(
  host: String,
  port: Int,
  user: String,
  command: String,
): String? {
  // Returns null when the connection or exec fails; password, passphrase and keyboard-interactive
  // prompts all yield nothing, so only non-interactive authentication can succeed.
  val process = try {
    ConnectionBuilder(host)
      .withSshPasswordProvider(PlatformSshPasswordProvider(host, port, user,
                                                           passwordProvider = { null }, keyPassphraseProvider = { null }, certificatePassphraseProvider = { null },
                                                           enableKbdInteractive = false))
      .withSshConnectionConfig { it.copy(port = port, user = user) }
      .execBuilder(command)
      .execute(inheritIO = true)
  }
  catch (err: IOException) {
    LOG.debug("Failed to collect remote server info stats for $user@$host:$port: $err")
    return null
  }

  val stdoutBuffer = ByteArrayOutputStream()
  return try {
    // Everything below must finish within 15 seconds; on expiry the catch returns null, and only
    // what stdout produced so far is logged.
    withTimeout(15.seconds) {
      // closing stdin lets the remote command finish
      launch {
        computeDetached {
          process.outputStream.close()
        }
      }
      process.inputStream.copyToAsync(stdoutBuffer)

      // Waiting for exit blocks a thread, so it runs detached; after stdout is drained the process
      // gets 5 more seconds before it is destroyed and null is returned.
      if (computeDetached { !process.waitFor(5, TimeUnit.SECONDS) }) {
        LOG.info("The process for getting stats on remote SSH server $user@$host:$port hasn't exited, it will be destroyed")
        process.destroy()
        null
      }
      else {
        // A nonzero exit yields an empty string rather than null, so callers can tell that the
        // command ran from the case where no connection or result was obtained.
        if (process.exitValue() != 0) {
          LOG.debug("The process for getting stats exited with code ${process.exitValue()}")
          ""
        }
        else {
          stdoutBuffer.toByteArray().toString(Charsets.UTF_8)
        }
      }
    }
  }
  catch (e: TimeoutCancellationException) {
    val stdout = stdoutBuffer.toByteArray().toString(Charsets.UTF_8)
    LOG.debug("The process for getting stats didn't exit in specified timeout. Collected stdout is:\n$stdout")
    null
  }
}
