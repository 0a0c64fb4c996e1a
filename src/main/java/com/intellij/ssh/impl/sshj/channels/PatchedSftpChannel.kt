/*
 * Session channel that, for the "sftp" subsystem with a configured command, runs that command with
 * exec on this same channel instead of requesting the subsystem, optionally wrapped in sudo. In
 * the sudo case a prompt state machine reads the channel's stdout and stderr and supplies the
 * password, and any failure closes the channel before rethrowing.
 */
package com.intellij.ssh.impl.sshj.channels

import com.intellij.ssh.AuthFailSshTransportException
import com.intellij.ssh.RunViaSudoInfo
import com.intellij.ssh.SftpChannelConfig
import com.intellij.ssh.SudoPromptFiniteStateMachine
import com.intellij.ssh.impl.sshj.SshjSshConnection
import net.schmizz.sshj.connection.channel.direct.Session
import net.schmizz.sshj.connection.channel.direct.SessionChannel

internal class PatchedSftpChannel(
  connection: SshjSshConnection,
  private val channelConfig: SftpChannelConfig
) : SessionChannel(connection.sshjBackend.connection, connection.sshjBackend.remoteCharset) {

  val connection = connection

  init {
    // Both checks run at construction, so the connection must already be connected and
    // authenticated.
    check(connection.sshjBackend.isConnected) { "Not connected" }
    check(connection.sshjBackend.isAuthenticated) { "Not authenticated" }
  }

  override fun startSubsystem(name: String): Session.Subsystem =
    when (name) {
      "sftp" ->
        if (channelConfig.command == null) super.startSubsystem(name)
        else {
          if (channelConfig.command.sudoCommand != null) {
            val runViaSudoInfo = RunViaSudoInfo.random()
            val sudoPassword = channelConfig.command.sudoCommand.sudoPasswordStringProvider

            val channel = exec(
              runViaSudoInfo.patchCommand(channelConfig.command.command, sudoCommand = channelConfig.command.sudoCommand.sudoCommand)
            )
            // The returned Subsystem is this same channel, so exec must have started the command
            // here rather than on another session.
            check(channel == this)
            val execChannel = SshjExecChannel(connection, channel, false)
            try {
              val errStream = execChannel.errorStream
              val outStream = execChannel.outputStream
              val (success, err) = SudoPromptFiniteStateMachine(outStream, errStream, false, runViaSudoInfo, sudoPassword).doWork()
              if (!success) {
                execChannel.close()
                // Non-blank stderr is appended after a colon, e.g. stderr "bad password" gives
                // "Sudo authorization cancelled: bad password"; blank stderr adds nothing.
                throw AuthFailSshTransportException(
                  "Sudo authorization cancelled" +
                  err.reader().readText()
                    .takeIf { it.isNotBlank() }
                    ?.let { ": $it" }.orEmpty()
                )
              }
            }
            catch (t: Throwable) {
              execChannel.close()
              throw t
            }
            this
          }
          else {
            check(exec(channelConfig.command.command) == this)
            this
          }
        }
      else -> super.startSubsystem(name)
    }
}
