/*
 * Resolves Docker registry credentials through the credential helpers named in `config.json`
 * inside a given folder. `getAuthConfig` re-reads the config on every call. It first tries the
 * helper mapped to the host under `credHelpers`, then falls back to the default store. In each
 * case it runs `docker-credential-<name> get` through `DockerHelperRunner` and maps the JSON reply
 * to an `AuthConfig`. `listAllSupportedHosts` runs `list` on the store and on every helper and
 * merges the returned hosts. Each `Default` instance keeps a list of `get` outputs that failed to
 * parse.
 */
package com.intellij.docker.agent.auth

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.api.model.AuthConfig
import com.intellij.docker.agent.cli.DockerCliFacade
import java.io.File
import java.io.IOException

interface DockerAuthProvider {

  fun getAuthConfig(host: String): AuthConfig?

  fun listAllSupportedHosts(): List<String>

  /**
   * The path may be null; `Default` then finds no config, so lookups return null and listings are
   * empty.
   */
  fun interface Creator {
    fun create(dockerConfigPath: String?): DockerAuthProvider
  }

  class Default(cliFacade: DockerCliFacade, private val configFolderPath: String?) : DockerAuthProvider {

    /**
     * Holds raw `get` outputs that failed to parse. When the same output comes back, null is
     * returned at once, with no new parse or warning. Entries are never removed for the life of
     * the instance.
     */
    private val cachedErrorGetOutputs: MutableList<String> = mutableListOf()

    private val runner = DockerHelperRunner(cliFacade)

    private val objectMapper: ObjectMapper by lazy {
      ObjectMapper()
    }

    override fun getAuthConfig(host: String): AuthConfig? {
      return when {
        // A blank host returns before any file is read or process is started.
        host.isBlank() -> null
        else -> {
          val documentRoot = parseDockerConfig() ?: return null
          // The store is also used when the host's helper exists but its launch or parse fails.
          getAuthFromHelper(documentRoot, host) ?: getAuthFromStore(documentRoot, host)
        }
      }
    }

    override fun listAllSupportedHosts(): List<String> {
      // Only the keys of each `list` map are kept; the user values are dropped. The same host can
      // appear more than once if several helpers report it.
      return parseDockerConfig()?.let { allHelpersAndStores(it) }?.flatMap { listSupportedHostsAndUsers(it).keys }
             ?: emptyList()
    }

    private fun getAuthFromHelper(config: JsonNode, host: String): AuthConfig? {
      val helperForHost = credHelperForHost(config, host) ?: return null
      return parseHelperGetOutput(helperForHost, host)
    }

    private fun getAuthFromStore(config: JsonNode, host: String): AuthConfig? {
      val defaultHelperName = credStore(config) ?: return null
      return parseHelperGetOutput(defaultHelperName, host)
    }

    private fun listSupportedHostsAndUsers(helperName: String): Map<String, String> {
      val output = try {
        doLaunchHelperList(helperName)
      }
      catch (e: Exception) {
        logger.warn("Can't launch `list` for helper $helperName", e)
        return emptyMap()
      }
      if (logger.isTraceEnabled) {
        logger.trace("`$helperName list` returned `$output`")
      }
      return try {
        // The cast is unchecked, so values are not checked to be strings.
        objectMapper.readValue(output, Map::class.java) as Map<String, String>
      }
      catch (e: Exception) {
        logger.warn("Can't parse helper `list` response from $helperName: `$output`", e)
        emptyMap()
      }
    }

    private fun parseHelperGetOutput(helperName: String, host: String): AuthConfig? {
      val output = try {
        doLaunchHelperGet(helperName, host)
      }
      catch (e: Exception) {
        logger.warn("Can't launch `get` for helper `$helperName` for host: $host", e)
        return null
      }

      // This check runs after the helper has been launched, so the process still starts on every
      // call.
      if (cachedErrorGetOutputs.contains(output)) {
        return null
      }

      // the output carries the secret, so it is not logged
      if (logger.isTraceEnabled) {
        logger.trace("`$helperName get $host` returned a response")
      }

      return try {
        // Unknown JSON fields are ignored. A failed parse adds the output to the cache of failed
        // outputs.
        objectMapper.readValue(output, HelperCredentials::class.java)?.toAuthConfig()
      }
      catch (e: Exception) {
        logger.warn("Can't parse helper `get` response from $helperName for host: $host", e)
        cachedErrorGetOutputs.add(output)
        null
      }
    }

    /**
     * Launches Docker helper with `get` command.
     * Returns raw output from the helper.
     */
    private fun doLaunchHelperGet(helperName: String, host: String): String {
      return runner.executeCredentialsHelper(helperExecutable(helperName), listOf("get"), host)
    }

    /**
     * Launches Docker helper with `list` command.
     * Returns raw output from the helper.
     */
    private fun doLaunchHelperList(helperName: String): String {
      return runner.executeCredentialsHelper(helperExecutable(helperName), listOf("list"))
    }

    /**
     * For example, `desktop` becomes `docker-credential-desktop`.
     */
    private fun helperExecutable(helperName: String) = "docker-credential-$helperName"

    private fun parseDockerConfig(): JsonNode? {
      // A missing folder, a path that is not a directory, or a missing `config.json` all log a
      // warning and give null. Nothing is cached between calls.
      val folder = configFolderPath?.let { File(it) }?.takeIf { it.exists() && it.isDirectory }
      val configFile = folder?.let { File(folder, "config.json") }?.takeIf { it.exists() && it.isFile }

      if (configFile == null) {
        logger.warn("Can't access config file in folder: $configFolderPath")
        return null
      }
      return try {
        objectMapper.readTree(configFile)
      }
      catch (e: IOException) {
        logger.warn("Can't read config file at $configFile", e)
        null
      }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class HelperCredentials {
      @JsonProperty("ServerURL")
      var host: String? = null

      @JsonProperty("Username")
      var username: String? = null

      @JsonProperty("Secret")
      var secret: String? = null

      fun toAuthConfig(): AuthConfig {
        val result = AuthConfig().withRegistryAddress(host).withUsername(username)
        // Only the exact username `<token>` makes the secret an identity token; any other
        // username, including null, sets it as a password.
        if (username == "<token>") {
          result.withIdentityToken(secret)
        }
        else {
          result.withPassword(secret)
        }
        return result
      }
    }

    companion object {
      private const val CRED_HELPERS_NODE = "credHelpers"
      private const val CRED_STORE_NODE_OLD = "credsStore"
      private const val CRED_STORE_NODE_NEW = "credStore"

      private fun credHelperForHost(config: JsonNode, host: String): String? {
        return config[CRED_HELPERS_NODE]?.get(host)?.safeAsText()
      }

      private fun credStore(config: JsonNode): String? {
        // The `credsStore` key is checked first; `credStore` is read only when `credsStore` is
        // absent.
        return (config[CRED_STORE_NODE_OLD] ?: config[CRED_STORE_NODE_NEW])?.safeAsText()
      }

      /**
       * Collects the store name plus every helper value, with nulls and duplicates removed. For
       * example, `{"credsStore":"desktop","credHelpers":{"a":"ecr","b":"ecr"}}` gives {desktop,
       * ecr}.
       */
      private fun allHelpersAndStores(config: JsonNode): Set<String> {
        return mutableListOf<String?>().apply {
          add(credStore(config))
          val allHelpers = config[CRED_HELPERS_NODE]
          if (allHelpers != null) {
            // credHelpers maps hosts to helper names; iterate over its values
            for (node in allHelpers) {
              if (node != null) {
                val string = node.safeAsText()
                if (string != null) add(string)
              }
            }
          }
        }.filterNotNull().toSet()
      }

      private fun JsonNode.safeAsText(): String? {
        // Numbers, objects and other non-text nodes give null instead of their text form.
        return if (!this.isMissingNode && this.isTextual) {
          this.asText()
        }
        else {
          null
        }
      }
    }
  }
}
