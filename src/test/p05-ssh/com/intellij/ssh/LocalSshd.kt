/*
 * Starts and owns a private OpenSSH daemon process for tests. start() generates host and client
 * keys, writes an sshd_config, launches sshd in the foreground, polls until its port accepts TCP
 * connections and then writes a known_hosts line for it. Tests reach it through
 * connectionBuilder(), whose config goes through configureForThisServer(), and must call close()
 * to stop the process and delete its directory.
 */
package com.intellij.ssh

import com.intellij.remote.StrictHostKeyChecking
import com.intellij.ssh.config.AuthMethod
import com.intellij.ssh.config.SshConnectionConfig
import com.intellij.ssh.interaction.SshPasswordProvider
import com.intellij.openapi.progress.ProgressIndicator
import org.junit.jupiter.api.Assumptions.assumeTrue
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * A real OpenSSH server on 127.0.0.1 for the current user: key authentication with a fresh client key, the sftp
 * subsystem and TCP forwarding. Tests that need it are skipped when /usr/sbin/sshd is absent.
 */
class LocalSshd private constructor(val dir: Path, val port: Int, private val process: Process) : AutoCloseable {
  val user: String = System.getProperty("user.name")
  val clientKey: Path = dir.resolve("client_key")
  val knownHosts: Path = dir.resolve("known_hosts")
  /**
   * Keeps only the first two space-separated fields of the .pub file (key type and key data),
   * dropping any trailing comment. start() writes this after the [host]:port marker in
   * known_hosts.
   */
  val hostKeyLine: String = Files.readString(dir.resolve("host_key.pub")).trim().split(" ").take(2).joinToString(" ")

  /**
   * A builder for this server that authenticates with the client key and trusts exactly the server's host key.
   */
  fun connectionBuilder(): ConnectionBuilder =
    ConnectionBuilder("127.0.0.1")
      .withSshPasswordProvider(NoSecrets)
      .withSshConnectionConfig { it.configureForThisServer() }

  /**
   * Keeps the rest of the given config and replaces port, user, auth methods and host key
   * verifier. Authentication uses only the client key file with the agent off, and host keys are
   * checked strictly against the single known_hosts file.
   */
  fun SshConnectionConfig.configureForThisServer(): SshConnectionConfig =
    copy(port = this@LocalSshd.port, user = this@LocalSshd.user,
         authMethods = AuthMethod.PublicKey(listOf(clientKey), AuthMethod.PublicKey.Agent.NO).toAuthMethods(),
         hostKeyVerifier = OpenSshLikeHostKeyVerifier(listOf(knownHosts.toFile()), StrictHostKeyChecking.YES, false, false))

  override fun close() {
    // The wait is bounded at 5 s so close cannot hang, and the directory is deleted whether or not
    // the process has exited by then.
    process.destroy()
    process.waitFor(5, TimeUnit.SECONDS)
    dir.toFile().deleteRecursively()
  }

  /**
   * Every passphrase, password and keyboard-interactive prompt gets null, so login can only
   * succeed with the client key, which keygen creates without a passphrase.
   */
  object NoSecrets : SshPasswordProvider {
    override fun getKeyPassphrase(privateKeyPath: Path, progressIndicator: ProgressIndicator?): String? = null
    override fun getUnixPassword(progressIndicator: ProgressIndicator?): String? = null
    override fun getKeyboardInteractive(name: String, instruction: String, prompt: Array<out String>, echo: BooleanArray,
                                        progressIndicator: ProgressIndicator?): Array<String>? = null
  }

  companion object {
    private const val SSHD = "/usr/sbin/sshd"

    /** [extraConfig]: more sshd_config lines, e.g. a SetEnv for the remote commands. */
    fun start(extraConfig: String = ""): LocalSshd {
      // assumeTrue marks the test as skipped, not failed, when sshd is not executable at that
      // path.
      assumeTrue(File(SSHD).canExecute(), "$SSHD is not installed")
      val dir = Files.createTempDirectory("sshd-test")
      keygen(dir.resolve("host_key"))
      keygen(dir.resolve("client_key"))
      // The client's public key becomes the only entry in authorized_keys.
      Files.copy(dir.resolve("client_key.pub"), dir.resolve("authorized_keys"))
      // Borrows a port the OS reports free and closes the socket at once so sshd can bind it.
      val port = ServerSocket(0).use { it.localPort }
      // StrictModes no keeps the temp directory's permissions from blocking key login, and
      // password and keyboard-interactive logins are off. extraConfig is appended after a newline,
      // so callers pass whole config lines.
      Files.writeString(dir.resolve("sshd_config"), """
        Port $port
        ListenAddress 127.0.0.1
        HostKey ${dir.resolve("host_key")}
        PidFile ${dir.resolve("sshd.pid")}
        AuthorizedKeysFile ${dir.resolve("authorized_keys")}
        StrictModes no
        UsePAM no
        PermitRootLogin yes
        PubkeyAuthentication yes
        PasswordAuthentication no
        KbdInteractiveAuthentication no
        AllowTcpForwarding yes
        Subsystem sftp internal-sftp
        LogLevel ERROR
      """.trimIndent() + "\n" + extraConfig)
      File("/run/sshd").mkdirs()
      // -D keeps sshd in the foreground, so this Process is the daemon itself and destroy() in
      // close() stops it. -e sends the log to stderr, which goes into sshd.log for the startup
      // error below.
      val process = ProcessBuilder(SSHD, "-D", "-e", "-f", dir.resolve("sshd_config").toString())
        .redirectErrorStream(true).redirectOutput(dir.resolve("sshd.log").toFile()).start()
      // Polls every 50 ms with a plain TCP connect. It gives up with the log contents as soon as
      // sshd has exited or 30 s have passed, whichever comes first.
      val deadline = System.currentTimeMillis() + 30_000
      while (true) {
        val listening = try {
          Socket("127.0.0.1", port).close()
          true
        }
        catch (e: Exception) {
          false
        }
        if (listening) break
        check(process.isAlive && System.currentTimeMillis() < deadline) { "sshd did not start: " + Files.readString(dir.resolve("sshd.log")) }
        Thread.sleep(50)
      }
      return LocalSshd(dir, port, process).also {
        Files.writeString(it.knownHosts, "[127.0.0.1]:$port ${it.hostKeyLine}\n")
      }
    }

    private fun keygen(path: Path) {
      // Writes an ed25519 key with an empty passphrase to path and path.pub. -q silences progress
      // output, so any output read after a non-zero exit is the error text.
      val keygen = ProcessBuilder("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", path.toString()).redirectErrorStream(true).start()
      check(keygen.waitFor() == 0) { keygen.inputStream.readAllBytes().decodeToString() }
    }
  }
}
