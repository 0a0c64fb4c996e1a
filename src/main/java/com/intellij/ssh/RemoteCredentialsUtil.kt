/*
 * Builds SSH connection and remote-execution builders from remote credentials, and checks that
 * those credentials can authenticate within a time budget. connectionBuilder wires the
 * credentials' host, password provider, progress indicator and config adjustments into a
 * ConnectionBuilder, which execBuilder and checkConnection then use. execBuilder folds a
 * GeneralCommandLine into one shell string in a fixed order: env prefix, input redirect, sudo
 * patch, then directory change. checkConnection validates the credentials first, then runs
 * authentication on a background thread while waiting with cancellation checks.
 */
@file:JvmName("RemoteCredentialsUtil")

package com.intellij.ssh

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.ide.IdeCoreBundle
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.project.Project
import com.intellij.remote.BaseRemoteProcessHandler
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteFile
import com.intellij.ssh.config.changeSshConnectionConfig
import com.intellij.ssh.config.SshConnectionConfig
import com.intellij.ssh.config.unified.SshCredentialsVerifier
import com.intellij.ssh.interaction.PlatformSshPasswordProvider
import com.intellij.ssh.process.SshProcess
import com.intellij.ssh.ui.SshPasswordPrompt
import com.intellij.ssh.ui.SshUiService
import com.intellij.util.EventDispatcher
import com.intellij.util.text.nullize
import java.io.File
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.jetbrains.annotations.ApiStatus

/**
 * Environment variable that execBuilder sets to "1" on every command line it turns into a remote
 * command.
 */
private const val JETBRAINS_REMOTE_RUN = "JETBRAINS_REMOTE_RUN"

@ApiStatus.Internal
@JvmOverloads
fun RemoteCredentials.connectionBuilder(
  project: Project? = null,
  progressIndicator: ProgressIndicator? = null,
  allowDialogs: Boolean = true,
  passwordPrompt: SshPasswordPrompt? = null
): ConnectionBuilder {
  // The password provider receives these credentials together with allowDialogs and the prompt,
  // and OpenSSH config parsing follows shouldUseOpenSshConfig.
  return ConnectionBuilder(host)
    .withSshPasswordProvider(PlatformSshPasswordProvider(this, allowDialogs, passwordPrompt))
    .withProgressIndicator(progressIndicator)
    .withSshConnectionConfig { changeSshConnectionConfig(it) }
    .withParsingOpenSSHConfig(shouldUseOpenSshConfig())
}

fun ConnectionBuilder.processBuilder(commandLine: GeneralCommandLine): ProcessBuilder {
  return ProcessBuilder(this, commandLine)
}

internal fun ConnectionBuilder.execBuilder(commandLine: GeneralCommandLine,
                                           changeDir: Boolean,
                                           runViaSudoInfo: RunViaSudoInfo?,
                                           allocatePty: Boolean): ExecBuilder {
  // Written into the caller's own commandLine environment before the command string and env prefix
  // are derived from it, so it is part of what they read.
  commandLine.environment.put(JETBRAINS_REMOTE_RUN, "1")

  var command: String = getCommandLineString(commandLine)

  // Only the executable path decides Unix versus Windows; Windows targets get no env prefix and no
  // sudo patch.
  val unixScript = !RemoteFile.isWindowsPath(commandLine.exePath)
  if (unixScript) {
    command = com.intellij.ssh.process.CommandLineUtil.addEnvCommand(commandLine, command)
  }

  val inputFile = commandLine.inputFile
  if (inputFile != null) {
    val path = getSystemDependentPath(inputFile, unixScript)
    // Appended after the env prefix, so the redirect applies to the whole command line; the path
    // is converted for the target OS and quoted.
    command += " < " + com.intellij.execution.CommandLineUtil.posixQuote(path)
  }

  if (unixScript && runViaSudoInfo != null) {
    // Runs after the redirect is appended, so patchCommand receives the full command including "<
    // path".
    command = runViaSudoInfo.patchCommand(command)
  }

  if (changeDir && commandLine.workDirectory != null) {
    val workingDir = getSystemDependentPath(commandLine.workDirectory, unixScript)
    // Applied last so it wraps everything built so far, giving cd <quoted dir> && exec <command>,
    // where exec makes the command take the shell's place.
    command = "cd " + com.intellij.execution.CommandLineUtil.posixQuote(workingDir) + " && exec " + command
  }

  return execBuilder(command).withAllocatePty(allocatePty)
}

private fun getSystemDependentPath(file: File, unixScriptPath: Boolean): String {
  // RemoteFile's second argument is the inverse of unixScriptPath, so a Unix path is built for a
  // non-Windows target.
  return RemoteFile(file.path, !unixScriptPath).path
}

private fun getCommandLineString(commandLine: GeneralCommandLine): String {
  // With DO_NOT_ESCAPE_CMD_ARGS set to true the string is used as given; otherwise every list
  // element is POSIX-quoted on its own and joined with spaces, so an argument such as "a b" stays
  // one word.
  return if (commandLine.getUserData(Ssh.DO_NOT_ESCAPE_CMD_ARGS) == true) {
    commandLine.commandLineString
  }
  else {
    commandLine.getCommandLineList(null).joinToString(" ") { com.intellij.execution.CommandLineUtil.posixQuote(it) }
  }
}

@Suppress("unused")
private fun askSudoPassword(process: SshProcess<*>): String? {
  val userName = process.session.userName
  val host = process.session.host
  val port = process.session.port
  val credentialsString = "ssh://$userName@$host:$port"
  val credentialAttributes = CredentialAttributes(BaseRemoteProcessHandler::class.java, credentialsString)

  val savedCredentials = PasswordSafe.getInstance().get(credentialAttributes)
  val savedPassword = savedCredentials?.getNullizedPasswordAsString()
  // A non-empty saved password wins; only otherwise is the user prompted.
  if (savedPassword != null) return savedPassword

  return SshUiService.getInstance().askCredentials(null,
                                                   SshBundle.message("dialog.title.enter.root.password"),
                                                   SshBundle.message("label.sudo.password.for.host", host),
                                                   credentialAttributes, false, false, false, null)?.credentials?.getNullizedPasswordAsString()
}

/**
 * An empty password becomes null, so an empty saved entry falls through to the prompt.
 */
private fun Credentials.getNullizedPasswordAsString(): String? = this.passwordAsString.nullize()

@ApiStatus.Experimental
@Throws(TimeoutException::class, ProcessCanceledException::class, RuntimeException::class)
fun RemoteCredentials.checkConnection(timeout: Duration,
                                      progressIndicator: ProgressIndicator?,
                                      sshPasswordPrompt: SshPasswordPrompt? = null,
                                      allowDialogs: Boolean = true): Boolean {
  // The call blocks until authentication finishes, so the dispatch thread is rejected up front.
  ApplicationManager.getApplication().assertIsNonDispatchThread()
  // The deadline is fixed before validation so validation time counts against the budget: with a
  // 10 s timeout and 3 s spent validating, the connection gets 7000 ms.
  val connectionEstablishmentFinishBefore = System.currentTimeMillis() + timeout.toMillis()

  val validationResult = SshCredentialsVerifier.validate(SshCredentialsVerifier.ValidationMode.WITHOUT_SLOW_KEY_CHECKS, this,
                                                         timeout.toMillis(), SshBackendLibrary.get())
  // A non-null validation result means the credentials failed; its message becomes the exception
  // text.
  if (validationResult != null) throw RuntimeException(validationResult.errorMessage)

  val msRemaining = connectionEstablishmentFinishBefore - System.currentTimeMillis()
  if (msRemaining <= 0) throw TimeoutException("Timeout occurred during credentials check")

  // Registered as the builder's disconnect trigger so the cancellation path can abort the
  // background attempt.
  val forceDisconnectDispatcher = EventDispatcher.create(ForceDisconnectListener::class.java)
  val connectionBuilder = connectionBuilder(null, progressIndicator, allowDialogs, sshPasswordPrompt)
    .withDisconnectTrigger(forceDisconnectDispatcher)
    .withConnectionTimeout(msRemaining, TimeUnit.MILLISECONDS)
  val finalBuilder = if (!allowDialogs) {
    connectionBuilder.withSshConnectionConfig(::declineHostKeyVerifierDialogs)
  }
  else {
    connectionBuilder
  }
  progressIndicator?.text = IdeCoreBundle.message("progress.message.connecting.to", finalBuilder.userHostPort)
  // checkCanAuthenticate runs on the common pool; awaitWithCheckCanceled returns its Boolean or
  // throws ProcessCanceledException when the indicator is cancelled, and then forceDisconnect is
  // fired before the exception is rethrown.
  return CompletableFuture.supplyAsync { finalBuilder.checkCanAuthenticate(true) }
    .let {
      try {
        ProgressIndicatorUtils.awaitWithCheckCanceled(it, progressIndicator)
      }
      catch (pce : ProcessCanceledException) {
        forceDisconnectDispatcher.multicaster.forceDisconnect()
        throw pce
      }
    }
}

// Keeps the host key verifier settings but disables its interactive dialogs.
private fun declineHostKeyVerifierDialogs(source: SshConnectionConfig): SshConnectionConfig {
  // Only an OpenSshLikeHostKeyVerifier is rebuilt with the same known-hosts files, strict checking
  // and hashing; any other verifier, or null, is kept unchanged through the elvis fallback.
  return source.copy(hostKeyVerifier = (source.hostKeyVerifier as? OpenSshLikeHostKeyVerifier)?.let {
    OpenSshLikeHostKeyVerifier(it.knownHostsFiles, it.strictHostKeyChecking, it.hashKnownHosts, false)
  } ?: source.hostKeyVerifier)
}
