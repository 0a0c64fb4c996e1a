/*
 * Combines several parsed OpenSSH configurations into one per-host view. getConfig asks each
 * repository in list order for the host and keeps only the non-null results. HostConfig answers
 * each query from the first of those results that has a value, so earlier repositories take
 * precedence over later ones.
 */
package com.intellij.ssh.config

import java.util.Objects
import java.util.stream.Stream

class OpenSSHClientConfig(private val repositories: List<OpenSSHConfig>) : ConfigRepository {
  override fun getConfig(host: String?): HostConfig {
    return HostConfig(repositories.mapNotNull { it.getConfig(host) })
  }

  class HostConfig(private val configs: List<OpenSSHConfig.MyConfig>) : ConfigRepository.Config {
    companion object {
      /**
       * Sentinel for "no port set": getPort skips entries equal to it and returns it when no
       * config supplies a port.
       */
      const val UNSPECIFIED_PORT = -1
    }

    override fun getHostname(): String? {
      return configs.stream()
        .map { obj: OpenSSHConfig.MyConfig -> obj.hostname }
        .filter { obj: String? -> Objects.nonNull(obj) }
        .findFirst()
        .orElse(null)
    }

    override fun getPort(): Int {
      return configs.stream()
        .map { obj: OpenSSHConfig.MyConfig -> obj.port }
        .filter { obj: Int? -> Objects.isNull(obj) || obj != UNSPECIFIED_PORT }
        .findFirst()
        .orElse(UNSPECIFIED_PORT)
    }

    override fun getUser(): String? {
      return configs.stream()
        .map { obj: OpenSSHConfig.MyConfig -> obj.user }
        .filter { obj: String? -> Objects.nonNull(obj) }
        .findFirst()
        .orElse(null)
    }

    /**
     * For example, if the first config has no value for a key and the second has "yes", the result
     * is "yes"; if none has a value, the result is null.
     */
    override fun getValue(key: String?): String? {
      return configs.stream()
        .map { c: OpenSSHConfig.MyConfig -> c.getValue(key) }
        .filter { obj: String? -> Objects.nonNull(obj) }
        .findFirst()
        .orElse(null)
    }

    /**
     * Null and zero-length arrays are both skipped, and the result is an empty array, not null,
     * when nothing matches.
     */
    override fun getValues(key: String?): Array<String>? {
      return configs.stream()
        .map { c: OpenSSHConfig.MyConfig -> c.getValues(key) }
        .filter { obj: Array<String>? -> obj != null && obj.isNotEmpty() }
        .findFirst()
        .orElse(emptyArray())
    }

    /**
     * Each element from MyConfig.stream() is read as a key at index 0 and a value at index 1, so
     * it must have at least two entries.
     */
    fun stream(): Stream<Pair<String, String>> {
      return configs.stream()
        .flatMap { c: OpenSSHConfig.MyConfig -> c.stream() }
        .map { pair: Array<String> -> Pair(pair[0], pair[1]) }
    }
  }
}
