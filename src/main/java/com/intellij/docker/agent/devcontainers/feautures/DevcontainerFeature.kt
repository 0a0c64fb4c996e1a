/*
 * Models a devcontainer feature as a parsed reference, its configuration and an optional cache
 * path. A reference string first passes through migrateId, which gives bare legacy ids the
 * devcontainers collection path, and then through extractRef, which splits it into registry,
 * namespace, id and tag. The registry value also marks the source kind, with "tarball" and "local"
 * used as markers. extractFrom builds a feature from a JSON entry and wraps each raw option string
 * as a FeatureOption value, and getFeatureEnv later turns those options into upper-case
 * environment variables.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.module.kotlin.readValue
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerMount
import io.ktor.util.toUpperCasePreservingASCIIRules
import java.net.URL

/**
 * Devcontainer Features schema and POJO
 */
data class DevcontainerFeature(
  val ref: FeatureRef,
  val config: FeatureConfig,
  val cachePath: String? = null,
) {

  data class FeatureRef(val registry: String, val namespace: String, val id: String, val tag: String) {

    /**
     * Lets the string constructor delegate to the FeatureRef that extractRef computes.
     */
    private constructor(ref: FeatureRef) : this(ref.registry, ref.namespace, ref.id, ref.tag)

    /**
     * Example: "node:18" becomes "ghcr.io/devcontainers/features/node:18", giving registry
     * "ghcr.io", namespace "devcontainers/features", id "node" and tag "18".
     */
    @JsonCreator
    constructor(text: String) : this(extractRef(migrateId(text)))

    @JsonIgnore
    fun getDependencyId() = if (registry == LOCAL_DIR) "$namespace/$id" else "$registry/$namespace/$id"
    /**
     * Uses a slash before the tag, not a colon; for example
     * "ghcr.io/devcontainers/features/node/18".
     */
    override fun toString() = "${this.getDependencyId()}/$tag"

    @JsonIgnore
    fun getSource(): FeatureSource = when (registry) {
      DIRECT_TARBALL -> FeatureSource.DirectTarball
      LOCAL_DIR -> FeatureSource.Local
      else -> FeatureSource.OCIRegistry
    }

    companion object {
      private const val HTTPS_PREFIX = "https://"

      private const val DIRECT_TARBALL = "tarball"
      const val LOCAL_DIR = "local"
      const val TARBALL_SUFFIX = ".tgz"
      const val TARBALL_PREFIX = "devcontainer-feature-"
      private const val DEFAULT_TAG = "latest"
      /**
       * The * quantifier also accepts an empty id.
       */
      private val VALID_FEATURE_ID_REGEX = Regex("^[a-zA-Z0-9_-]*\$")
      private const val LEGACY_FEATURES_NAMESPACE = "ghcr.io/devcontainers/features"

      /**
       * A bare id of the first feature format ("docker-in-docker", "node:18") names a feature of the
       * devcontainers collection, so it is given that collection's registry path; any other
       * reference is kept.
       */
      internal fun migrateId(id: String): String {
        if (id.startsWith(HTTPS_PREFIX) || id.startsWith(".") || id.contains('/')) return id
        return "$LEGACY_FEATURES_NAMESPACE/$id"
      }

      /**
       * Extracts the feature path before the :version component.
       * The format of [id] is [OCI registry URL]/[namespace]/[id]:[version]
       *
       * If version is missing, "latest" is assumed.
       *
       * @param [id] - id reference in a supported format.
       */
      internal fun extractRef(id: String): FeatureRef {
        // Example: the path "/org/devcontainer-feature-go.tgz" gives namespace "<authority>/org",
        // id "go" and tag "latest".
        if (id.startsWith(HTTPS_PREFIX)) {
          val rawUri = URL(id).toURI()
          val uri = rawUri.normalize()
          val path = uri.path

          // the path may contain ".."s - let's not risk a path manipulation attack
          if (uri != rawUri || uri.path.contains("..")) error("Suspicious path in feature id: ${uri.path}")

          val tarSuffixInd = path.lastIndexOf(TARBALL_SUFFIX)
          if (tarSuffixInd < 0) error("Directly referenced feature must have $TARBALL_SUFFIX extension")

          val filePrefixInd = path.lastIndexOf(TARBALL_PREFIX)
          if (filePrefixInd < 0) error("Directly referenced feature must contain $TARBALL_PREFIX")

          if (filePrefixInd > tarSuffixInd) error("Unrecognized directly referenced feature format $id")

          // The -1 drops the slash before the file prefix. For "/devcontainer-feature-x.tgz" this
          // leaves an empty project name, which the filter removes, so the namespace is only the
          // authority.
          val projectName = path.substring(0, filePrefixInd - 1)
          val pathName = listOf(uri.authority, projectName.trimStart('/')).filter { it.isNotEmpty() }.joinToString("/")

          val id = path.substring(filePrefixInd + TARBALL_PREFIX.length, tarSuffixInd)
          if (!id.matches(VALID_FEATURE_ID_REGEX)) error ("Invalid feature ID, may contain only alphanumeric, underscore and dash characters are allowed")

          return FeatureRef(DIRECT_TARBALL, pathName, id, DEFAULT_TAG)
        }

        if (id.startsWith(".")) {
          // Example: "./features/foo" gives namespace "./features" and id "foo". A trailing slash
          // is rejected because it leaves the id empty.
          val pathInd = id.lastIndexOf('/')
          if (pathInd < 0) error("A local feature path must contain at least one / character")
          if (pathInd == id.length - 1) error("Missing feature directory/id")

          return FeatureRef(LOCAL_DIR, id.substring(0, pathInd), id.substring(pathInd + 1), DEFAULT_TAG)
        }

        val colonPosition = id.lastIndexOf(':')
        // A colon counts as the tag separator only after the last slash, so the port in
        // "host:5000/ns/id" is not read as a tag and the tag stays "latest".
        val (source, version) = if (colonPosition > id.lastIndexOf('/')) {
          id.substring(0, colonPosition) to id.substring(colonPosition + 1)
        }
        else {
          id to DEFAULT_TAG
        }

        val chunks = source.split("/")

        // A reference needs at least a registry, one namespace segment and an id.
        if (chunks.size < 3) error(DockerAgentBundle.message("devcontainer.invalid.feature.reference"))

        // All middle segments are joined back into the namespace, so "r/a/b/c" gives namespace
        // "a/b".
        return FeatureRef(chunks[0], chunks.subList(1, chunks.size - 1).joinToString("/"), chunks.last(), version)
      }
    }
  }

  data class Manifest(
    val schemaVersion: Int,
    val mediaType: String,
    val config: ManifestConfig,
    val layers: List<ManifestLayer>,
  )

  data class ManifestConfig(val digest: String, val mediaType: String, val size: Int)
  data class ManifestLayer(val mediaType: String, val digest: String, val size: Int)

  @JsonInclude(JsonInclude.Include.NON_NULL)
  data class JsonModel(
    val id: String? = null,
    val options: Map<String, String>? = null,
  )

  private class FeatureExtractor(val jsonParser: JsonParser) {
    fun extractFrom(jsonModel: JsonModel): DevcontainerFeature {
      // The parser is passed only so that the mapping error carries the parse location.
      if (jsonModel.id == null) throw JsonMappingException(jsonParser, DockerAgentBundle.message("devcontainer.feature.missing.mandatory.identifier"))

      val ref = FeatureRef(jsonModel.id)
      val id = ref.id

      val immediateOptions = jsonModel.options ?: emptyMap()
      // Only id and options are filled in; every other config field stays null, and isRequired
      // stays true.
      val config = FeatureConfig(id, options = extractOptions(immediateOptions))

      return DevcontainerFeature(ref, config)
    }

    private fun extractOptions(rawOptions: Map<String, String>) = rawOptions.mapValues { (_, value) ->
      FeatureOption(value = value)
    }
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  data class FeatureConfig(
    val id: String? = null,
    val version: String? = null,
    val name: String? = null,
    val description: String? = null,
    val documentationURL: String? = null, // it's not documentationUrl as in some places...
    val licenseURL: String? = null,
    val options: Map<String, FeatureOption>? = null,
    val containerEnv: Map<String, String>? = null,
    val mounts: List<DockerMount>? = null,
    val init: Boolean? = null,
    val privileged: Boolean? = null,
    val capAdd: List<String>? = null,
    val securityOpt: List<String>? = null,
    val entrypoint: String? = null,
    val installsAfter: List<FeatureRef>? = null,
    val deprecated: Boolean? = null,
    val legacyIds: List<String>? = null,
    val isRequired: Boolean = true,
  )

  @JsonInclude(JsonInclude.Include.NON_NULL)
  data class FeatureOption(
    val type: String? = null,
    val default: String? = null,
    val value: String? = default,
    val proposals: List<String>? = emptyList(),
    val description: String? = null,
  ) {
    /**
     * This option's own fields win. value falls back to the other option's default, not to its
     * value. An empty proposals list counts as missing.
     */
    fun mergeWith(other: FeatureOption): FeatureOption {
      return FeatureOption(
        type ?: other.type,
        default ?: other.default,
        value ?: other.default,
        proposals?.takeIf { it.isNotEmpty() } ?: other.proposals,
        description ?: other.description
      )
    }
  }

  enum class FeatureSource {
    Local, DirectTarball, OCIRegistry
  }

  @JsonIgnore
  fun getFeatureEnv(): Array<DockerEnvVar>? {
    // Returns null when the config has no options. Each option's value, which may be null, becomes
    // the variable's value.
    return this.config.options?.map {
      val optionName = it.key
      val optionValue = it.value
      DockerEnvVarImpl(getEnvVarName(optionName), optionValue.value)
    }?.toTypedArray()
  }

  /**
   * Example: "my-opt" becomes "MY_OPT", and "2fast" becomes "_FAST", because a leading run of
   * digits and underscores collapses to a single underscore.
   */
  private fun getEnvVarName(optionName: String) =
    optionName.replace(Regex("[^\\w_]"), "_").replace(Regex("^[\\d_]+"), "_").toUpperCasePreservingASCIIRules()

  override fun toString(): String {
    return this.ref.toString()
  }

  companion object {
    const val FEATURE_INSTALL_SCRIPT = "install.sh"
    const val SUBSTITUTED_DOCKER_FILE= ".features.temp.dockerfile"

    /**
     * Parses a JSON array into one FeatureConfig per element.
     */
    fun readConfig(string: String): List<FeatureConfig> = jsonMapper.readValue(string)

    /**
     * Throws JsonMappingException when the model has no id.
     */
    fun extractFrom(jsonParser: JsonParser, jsonModel: JsonModel): DevcontainerFeature {
      val extractor = FeatureExtractor(jsonParser)
      return extractor.extractFrom(jsonModel)
    }

  }

  @JsonIgnore
  fun getFeatureFolderName() = "${ref.registry}-${ref.namespace}-${ref.id}-${ref.tag}".replace('/', '-')

}
