package com.intellij.ssh.config.unified

import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.SshBackendLibrary
import com.intellij.ssh.SshBundle
import net.schmizz.sshj.userauth.keyprovider.KeyFormat
import net.schmizz.sshj.userauth.keyprovider.KeyProviderUtil
import java.io.File
import java.io.IOException

/**
 * Checks credentials before a connection is tried: host, port and user are given, and a key pair names a readable private
 * key file (with FULL also of a known key format).
 */
object SshCredentialsVerifier {
  enum class ValidationMode { WITHOUT_SLOW_KEY_CHECKS, FULL }

  class ValidationResult(val errorMessage: String)

  /**
   * Null when the credentials may be tried, else what is wrong with them.
   */
  @JvmStatic
  fun validate(mode: ValidationMode, credentials: RemoteCredentials, timeoutMs: Long, sshBackendLibrary: SshBackendLibrary): ValidationResult? {
    if (credentials.host.isNullOrBlank()) return ValidationResult(SshBundle.message("ssh.credentials.host.empty"))
    if (credentials.port !in 1..65535) return ValidationResult(SshBundle.message("ssh.credentials.port.invalid", credentials.port))
    if (credentials.userName.isNullOrBlank()) return ValidationResult(SshBundle.message("ssh.credentials.user.empty"))
    if (credentials.authType == AuthType.KEY_PAIR) {
      val keyPath = credentials.privateKeyFile
      if (keyPath.isNullOrBlank()) return ValidationResult(SshBundle.message("ssh.credentials.key.empty"))
      val keyFile = File(keyPath)
      if (!keyFile.isFile || !keyFile.canRead()) return ValidationResult(SshBundle.message("ssh.credentials.key.not.found", keyPath))
      if (mode == ValidationMode.FULL) {
        val format = try {
          KeyProviderUtil.detectKeyFileFormat(keyFile)
        }
        catch (e: IOException) {
          return ValidationResult(SshBundle.message("ssh.credentials.key.unreadable", keyPath, e.message.orEmpty()))
        }
        if (format == KeyFormat.Unknown) return ValidationResult(SshBundle.message("ssh.credentials.key.unreadable", keyPath, format.name))
      }
    }
    return null
  }
}
