package com.intellij.ssh.config

/**
 * Settings per host, in the manner of OpenSSH's client configuration.
 */
interface ConfigRepository {
  fun getConfig(host: String?): Config

  interface Config {
    fun getHostname(): String?
    fun getPort(): Int
    fun getUser(): String?
    fun getValue(key: String?): String?
    fun getValues(key: String?): Array<String>?
  }
}
