package com.intellij.ssh.config

import com.intellij.ssh.SshHostKeyVerifier

/**
 * How to reach and authenticate on one SSH server.
 */
data class SshConnectionConfig(
  val host: String,
  val port: Int,
  val user: String,
  val authMethods: AuthMethods,
  val hostKeyVerifier: SshHostKeyVerifier,
  val proxyConfig: SshProxyConfig? = null,
  val serverAlive: ServerAlive? = null,
)

/**
 * The fields that differ between two configs, as (name, old value, new value).
 */
fun sshConnectionConfigDiff(old: SshConnectionConfig, new: SshConnectionConfig): List<Triple<String, Any?, Any?>> =
  listOf<Triple<String, Any?, Any?>>(
    Triple("host", old.host, new.host),
    Triple("port", old.port, new.port),
    Triple("user", old.user, new.user),
    Triple("authMethods", old.authMethods, new.authMethods),
    Triple("hostKeyVerifier", old.hostKeyVerifier, new.hostKeyVerifier),
    Triple("proxyConfig", old.proxyConfig, new.proxyConfig),
    Triple("serverAlive", old.serverAlive, new.serverAlive),
  ).filter { (_, oldValue, newValue) -> oldValue != newValue }
