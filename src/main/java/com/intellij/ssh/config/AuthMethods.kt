package com.intellij.ssh.config

/**
 * Authentication methods in the order they are tried.
 */
data class AuthMethods(val methods: List<AuthMethod>) {
  operator fun plus(other: AuthMethod): AuthMethods = AuthMethods(methods + other)

  operator fun plus(other: AuthMethods): AuthMethods = AuthMethods(methods + other.methods)

  companion object {
    @JvmField
    val empty: AuthMethods = AuthMethods(emptyList())
  }
}
