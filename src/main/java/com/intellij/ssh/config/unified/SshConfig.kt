package com.intellij.ssh.config.unified

import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentialsHolder
import java.util.UUID

/**
 * A saved SSH machine, chosen by its [id] wherever a connection to it is configured.
 */
class SshConfig(val id: String = UUID.randomUUID().toString()) {
  var host: String = ""
  var port: Int = 22
  var username: String? = null
  var authType: AuthType = AuthType.KEY_PAIR
  var keyPath: String = ""

  val presentableFullName: String
    get() = "$username@$host:$port"

  /**
   * The credentials a connection is built from; the key file is passed only for key-pair auth.
   */
  fun copyToCredentials(): RemoteCredentialsHolder = RemoteCredentialsHolder().also {
    it.host = host
    it.port = port
    it.userName = username
    it.authType = authType
    if (authType == AuthType.KEY_PAIR) it.privateKeyFile = keyPath
  }

  override fun toString(): String = presentableFullName
}
