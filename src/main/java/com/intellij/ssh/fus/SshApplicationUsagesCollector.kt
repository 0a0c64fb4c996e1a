/*
 * Collects SSH usage statistics. It reports application-level metrics for the config parser kind,
 * a custom ssh executable path and the local OpenSSH version, plus a per-connection event for the
 * remote server's OS and architecture. SharedFields is fetched as an application service, so its
 * event group and events are registered once, and getGroup, getMetrics and remote-info logging all
 * share the same event IDs. execAndGetStdio runs one command over SSH with no interactive prompts
 * and returns its stdout. RemoteServerInfo values travel through remoteServerInfoFlow, and the
 * event's os and arch fields declare remoteOsList and remoteArchList as their allowed values.
 */
package com.intellij.ssh.fus

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.execution.util.ExecUtil
import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.Version
import com.intellij.ssh.SshSession
import com.intellij.ssh.config.SshConnectionConfigService
import com.intellij.ssh.ui.SshConnectionStateListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.jetbrains.annotations.VisibleForTesting
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ssh.ConnectionBuilder
import com.intellij.ssh.config.AuthMethod
import com.intellij.ssh.config.AuthMethods
import com.intellij.ssh.interaction.PlatformSshPasswordProvider
import com.intellij.util.io.computeDetached
import com.intellij.util.io.copyToAsync
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

private const val FAILED_TO_PARSE = "failed_to_parse"

private const val FORBIDDEN_EXEC = "forbidden_exec"

/**
 * Allowed values for the remote_os field; the two sentinel entries let failed parsing and refused
 * execution still be reported.
 */
internal val remoteOsList = listOf("cygwin", "darwin", "freebsd", "linux", "msys", "windows_nt", FAILED_TO_PARSE, FORBIDDEN_EXEC)

/**
 * Lowercased with the root locale and deduplicated, so the list matches values that are lowercased
 * before logging.
 */
internal val remoteArchList = listOf(
  "aarch64", "amd64", "arm64",
  "i386", "i686",
  "mips", "mips64", "mips64el", "mipsel",
  "x86_64",
  FAILED_TO_PARSE, FORBIDDEN_EXEC,
).map { it.lowercase(Locale.ROOT) }.distinct()

internal val LOG: Logger = logger<SshApplicationUsagesCollector>()

/**
 * Returns null if connecting fails, the process doesn't exit in time or the 15-second limit is
 * hit, an empty string on a non-zero exit code, and otherwise the full stdout decoded as UTF-8.
 */
internal suspend fun execAndGetStdio(
  host: String,
  port: Int,
  user: String,
  command: String,
): String? {
  val process = try {
    // No password, passphrase or Unix password is ever supplied, dialogs are off, and
    // keyboard-interactive is removed from the configured auth methods, so only non-interactive
    // authentication can succeed; the config copy also forces the given port and user.
    ConnectionBuilder(host)
      .withSshPasswordProvider(PlatformSshPasswordProvider(host, port, user,
                                                           keyPathGetter = { "" }, keyPassphraseGetter = { null }, unixPasswordGetter = { null },
                                                           allowDialogs = false))
      .withSshConnectionConfig { it.copy(port = port, user = user, authMethods = AuthMethods(it.authMethods.methods - AuthMethod.KeyboardInteractive)) }
      .execBuilder(command)
      .execute(inheritIO = true)
  }
  catch (err: IOException) {
    // A connection or start failure is logged at debug level only, and the caller gets null.
    LOG.debug("Failed to collect remote server info stats for $user@$host:$port: $err")
    return null
  }

  val stdoutBuffer = ByteArrayOutputStream()
  return try {
    // One deadline covers closing stdin, draining stdout and waiting for the exit.
    withTimeout(15.seconds) {
      // closing stdin lets the remote command finish
      launch {
        computeDetached {
          process.outputStream.close()
        }
      }
      // Stdout is read to end of stream before waiting, so the remote command is not left blocked
      // on unread output.
      process.inputStream.copyToAsync(stdoutBuffer)

      // After stdout ends, the process gets five more seconds to exit; if it is still running, it
      // is destroyed and the result is null.
      if (computeDetached { !process.waitFor(5, TimeUnit.SECONDS) }) {
        LOG.info("The process for getting stats on remote SSH server $user@$host:$port hasn't exited, it will be destroyed")
        process.destroy()
        null
      }
      else {
        // A non-zero exit yields an empty string rather than null, which separates a failed
        // command from a failed connection or a hang.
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
    // Whatever stdout arrived before the deadline is logged for diagnosis, then the process is
    // destroyed and null is returned.
    val stdout = stdoutBuffer.toByteArray().toString(Charsets.UTF_8)
    LOG.debug("The process for getting stats didn't exit in specified timeout. Collected stdout is:\n$stdout")
    process.destroy()
    null
  }
}

@VisibleForTesting
class SshApplicationUsagesCollector : ApplicationUsagesCollector() {
    @Service
    class SharedFields {
        /**
         * Event group "ssh", version 6; every event below is registered on it once, because this
         * service instance is shared.
         */
        val group: EventLogGroup = EventLogGroup("ssh", 6)

        val configParser: EventId1<SshConnectionConfigService.Kind> = group.registerEvent("config.parser", EventFields.Enum("kind", SshConnectionConfigService.Kind::name))
        val customSshToolPath: EventId1<Boolean> = group.registerEvent("custom.ssh.tool.path", EventFields.Enabled)
        val opensshVersion: EventId1<String> = group.registerEvent("openssh.version", EventFields.Version)
        /**
         * Both string fields accept only values from the allowed lists declared at the top of the
         * file.
         */
        val remoteServerInfo: EventId2<String, String> = group.registerEvent(
            "ssh.remote.server.info",
            EventFields.String("remote_os", remoteOsList),
            EventFields.String("remote_arch", remoteArchList)
        )
        /**
         * A default MutableSharedFlow has no replay and no buffer: emit suspends until every
         * current subscriber takes the value, and a value emitted with no subscriber is dropped.
         */
        val remoteServerInfoFlow = MutableSharedFlow<RemoteServerInfo>()
    }

    override fun getGroup(): EventLogGroup {
        return service<SharedFields>().group
    }

    /**
     * Always reports the parser kind. The custom path is reported only as true, when the path is
     * non-blank, never as false. The OpenSSH version is added only when getOpenSshVersionStats
     * returns non-null.
     */
    public override fun getMetrics(): Set<MetricEvent> {
        val result = HashSet<MetricEvent>()
        val service = SshConnectionConfigService.getInstance()
        val fields = service<SharedFields>()
        result.add(fields.configParser.metric(service.kind))
        if (service.customOpenSshExecutable.isNotBlank()) {
            result.add(fields.customSshToolPath.metric(true))
        }
        result.addAll(setOfNotNull(getOpenSshVersionStats()))
        return result
    }

    /**
     * Runs "ssh -V" with a 5000 ms timeout. A missing executable reports "0.0", exit code 0
     * reports the version parsed from stderr, and any other exception or exit code returns null.
     */
    fun getOpenSshVersionStats(sshExecutable: String = "ssh"): MetricEvent? {
        val output = runCatching { ExecUtil.execAndGetOutput(GeneralCommandLine(sshExecutable, "-V"), 5000) }
        val fields = service<SharedFields>()
        val event = when {
            output.exceptionOrNull() is ProcessNotCreatedException -> {
                // The field for 'ssh' executable not found
                fields.opensshVersion.metric("0.0")
            }

            // matchEntire must cover all of stderr, and DOT_MATCHES_ALL lets the trailing .* span
            // the newline. For "OpenSSH_for_Windows_7.7p1, LibreSSL 2.6.5", [^ ]* backtracks to
            // "_for_Windows" and group 1 is "7.7"; for "OpenSSH_8.6p1 Ubuntu-4ubuntu0.7", group 1
            // is "8.6".
            output.getOrNull()?.exitCode == 0
                -> {
                /*
                  Format examples:
                   OpenSSH_for_Windows_7.7p1, LibreSSL 2.6.5
                   OpenSSH_8.6p1 Ubuntu-4ubuntu0.7, OpenSSL 3.0.2 15 Mar 2022
                   OpenSSH_9.2p1 Raspbian-2+deb12u1, OpenSSL 3.0.9 30 May 2023
                */
                fields.opensshVersion.metric(
                    Regex("OpenSSH[^ ]*_(\\d+\\.\\d+)(?:\\.[\\d.]+)?p\\d+.*", RegexOption.DOT_MATCHES_ALL)
                        .matchEntire(output.getOrThrow().stderr)?.groupValues?.get(1)
                )
            }

            else -> null
        }
        // The raw command result is logged for diagnosis, for instance when no event was produced.
        if (event == null || event.data.build()["data"] !is Version?) {
            logger<SshApplicationUsagesCollector>().info("Failed to parse OpenSSH version. Output is: ${output}")
        }
        return event
    }

    sealed interface RemoteServerInfo {
        /**
         * Holds user, host and port, and serves as the key that limits logging to once per remote
         * server.
         */
        val userHostPort: Triple<String, String, Int>
        val os: String
        val arch: String

        data class Known(override val userHostPort: Triple<String, String, Int>, override val os: String, override val arch: String) : RemoteServerInfo

        data class FailedToParse(override val userHostPort: Triple<String, String, Int>) : RemoteServerInfo {
            /**
             * These literals equal the FAILED_TO_PARSE and FORBIDDEN_EXEC sentinels, so they pass
             * the allowed-value lists.
             */
            override val os = "failed_to_parse"
            override val arch = "failed_to_parse"
        }

        data class ForbiddenExec(override val userHostPort: Triple<String, String, Int>) : RemoteServerInfo {
            override val os = "forbidden_exec"
            override val arch = "forbidden_exec"
        }
    }

    class SshConnectionListener(private val coroutineScope: CoroutineScope) : SshConnectionStateListener {
        init {
            // UNDISPATCHED runs the block on the calling thread up to its first suspension, so it
            // has already started when the constructor returns.
            coroutineScope.launch(start = CoroutineStart.UNDISPATCHED, block = SshApplicationUsagesCollectorSshConnectionListenerClosure())
        }

        override fun authenticationFinished(user: String, host: String, port: Int) {
        }

        override fun connectionCreated(session: SshSession) {
            // Each new session gets its own coroutine on the IO dispatcher, so this callback
            // returns without waiting for that work.
            coroutineScope.launch(Dispatchers.IO, block = SshApplicationUsagesCollectorSshConnectionListenerConnectionCreatedClosure(session, this))
        }

        /**
         * Returns the rest of the first element that starts with prefix, or null if none does; for
         * example, listOf("ID=ubuntu").firstValueOfPrefix("ID=") gives "ubuntu".
         */
        internal fun List<String>.firstValueOfPrefix(prefix: String): String? {
            return firstOrNull { it.startsWith(prefix) }?.substring(prefix.length)
        }
    }
}
