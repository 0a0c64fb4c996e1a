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

@VisibleForTesting
class SshApplicationUsagesCollector : ApplicationUsagesCollector() {
    @Service
    class SharedFields {
        val group: EventLogGroup = EventLogGroup("ssh", 6)

        val configParser: EventId1<SshConnectionConfigService.Kind> = group.registerEvent("config.parser", EventFields.Enum("kind", SshConnectionConfigService.Kind::name))
        val customSshToolPath: EventId1<Boolean> = group.registerEvent("custom.ssh.tool.path", EventFields.Enabled)
        val opensshVersion: EventId1<String> = group.registerEvent("openssh.version", EventFields.Version)
        val remoteServerInfo: EventId2<String, String> = group.registerEvent(
            "ssh.remote.server.info",
            EventFields.String("remote_os", remoteOsList),
            EventFields.String("remote_arch", remoteArchList)
        )
        /**
         * Remote server reports go through this flow; the listener collects them and logs at most
         * once per connection target.
         */
        val remoteServerInfoFlow = MutableSharedFlow<RemoteServerInfo>()
    }

    override fun getGroup(): EventLogGroup {
        return service<SharedFields>().group
    }

    public override fun getMetrics(): Set<MetricEvent> {
        val result = HashSet<MetricEvent>()
        val service = SshConnectionConfigService.getInstance()
        val fields = service<SharedFields>()
        result.add(fields.configParser.metric(service.kind))
        // A blank path counts as no custom executable, so no event is sent in that case.
        if (service.customOpenSshExecutable.isNotBlank()) {
            result.add(fields.customSshToolPath.metric(true))
        }
        result.addAll(setOfNotNull(getOpenSshVersionStats()))
        return result
    }

    fun getOpenSshVersionStats(sshExecutable: String = "ssh"): MetricEvent? {
        // A failed launch is captured rather than thrown so a missing ssh binary still yields a
        // metric; 5000 is the wait before giving up on "ssh -V".
        val output = runCatching { ExecUtil.execAndGetOutput(GeneralCommandLine(sshExecutable, "-V"), 5000) }
        val fields = service<SharedFields>()
        val event = when {
            // "0.0" stands for an ssh executable that could not be started, kept apart from output
            // that did not parse.
            output.exceptionOrNull() is ProcessNotCreatedException -> {
                // The field for 'ssh' executable not found
                fields.opensshVersion.metric("0.0")
            }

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
        // Also logs when the extracted value is not a Version, so output that reached the success
        // branch but did not parse is still reported.
        if (event == null || event.data.build()["data"] !is Version?) {
            logger<SshApplicationUsagesCollector>().info("Failed to parse OpenSSH version. Output is: ${output}")
        }
        return event
    }

    sealed interface RemoteServerInfo {
        val userHostPort: Triple<String, String, Int>
        val os: String
        val arch: String

        data class Known(override val userHostPort: Triple<String, String, Int>, override val os: String, override val arch: String) : RemoteServerInfo

        /**
         * Fixed sentinel values let unparsed and forbidden cases go through the same event as
         * known ones.
         */
        data class FailedToParse(override val userHostPort: Triple<String, String, Int>) : RemoteServerInfo {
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
            // UNDISPATCHED starts collecting at once, so values emitted right after construction
            // are not missed.
            coroutineScope.launch(start = CoroutineStart.UNDISPATCHED, block = SshApplicationUsagesCollectorSshConnectionListenerClosure())
        }

        override fun authenticationFinished(user: String, host: String, port: Int) {
        }

        override fun connectionCreated(session: SshSession) {
            // Inspecting the session runs on the IO dispatcher, off the caller's thread.
            coroutineScope.launch(Dispatchers.IO, block = SshApplicationUsagesCollectorSshConnectionListenerConnectionCreatedClosure(session, this))
        }

        internal fun List<String>.firstValueOfPrefix(prefix: String): String? {
            // Returns the rest of the first line with the prefix, or null if no line has it.
            return firstOrNull { it.startsWith(prefix) }?.substring(prefix.length)
        }
    }
}
