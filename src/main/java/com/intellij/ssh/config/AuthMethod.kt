package com.intellij.ssh.config

import java.nio.file.Path

/**
 * One way to authenticate; a session tries the methods of its [AuthMethods] in order.
 */
sealed class AuthMethod {
  object Password : AuthMethod() {
    override fun toString(): String = "Password"
  }

  object KeyboardInteractive : AuthMethod() {
    override fun toString(): String = "KeyboardInteractive"
  }

  /**
   * Private key files; with [agent] YES the keys of a running OpenSSH agent are offered too.
   */
  data class PublicKey(val files: List<Path>, val agent: Agent) : AuthMethod() {
    constructor(vararg files: Path, agent: Agent) : this(files.toList(), agent)

    enum class Agent { NO, YES }
  }

  fun toAuthMethods(): AuthMethods = AuthMethods(listOf(this))

  operator fun plus(other: AuthMethod): AuthMethods = AuthMethods(listOf(this, other))

  operator fun plus(other: AuthMethods): AuthMethods = AuthMethods(listOf(this) + other.methods)
}
