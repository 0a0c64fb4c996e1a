/*
 * Defines the devcontainer.json model and reads it with a lenient Jackson mapper that accepts
 * comments, trailing commas, single quotes and unquoted keys. ModelNormalizer resolves
 * placeholders by writing a parsed model back to JSON text, substituting ${...} variables in that
 * text, and parsing the result again through fromString. Both directions share the single mapper
 * in the companion object, so parse and serialize rules stay the same.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.json.JsonReadFeature
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeatureSet
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.toSystemIndependentName
import java.io.File
import kotlinx.serialization.Serializable

/**
 * NON_NULL makes serialization drop null fields, so the text rebuilt in normalizeModel holds only
 * values that were set. userEnvProbe is never null and is always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class DevcontainerJsonModel(
  val name: String? = null,

  /*
   * Dockerfile or Image
   */
  val dockerFile: String? = null,
  val gitUrl: String? = null,
  val image: String? = null,
  val build: Build? = null,

  val forwardPorts: List<String>? = null,
  @JsonDeserialize(using = StringOrStringArrayDeserializer::class)
  val appPort: List<String>? = null,

  @JsonProperty("dockerComposeFile")
  @JsonDeserialize(using = StringOrStringArrayDeserializer::class)
  val dockerComposeFiles: List<String>? = null,
  @JsonProperty("service")
  val dockerComposeService: String? = null,
  @JsonProperty("runServices")
  val dockerComposeRunServices: List<String>? = null,

  /*
   * Actual properties
   */
  val remoteUser: String? = null,
  val containerUser: String? = null,
  val updateRemoteUserUI: Boolean? = null,
  val overrideCommand: Boolean? = null,
  val init: Boolean? = null,
  val privileged: Boolean? = null,
  val portsAttributes: Map<String, PortAttribute>? = null,
  val otherPortsAttributes: PortAttribute? = null,
  val remoteEnv: Map<String, String>? = null,
  val containerEnv: Map<String, String>? = null,
  val userEnvProbe: UserEnvProbe = UserEnvProbe.loginInteractiveShell,
  val shutdownAction: ShutdownAction? = null,
  val capAdd: List<String>? = null,
  val securityOpt: List<String>? = null,
  val runArgs: List<String>? = null,
  val workspaceMount: DockerMount? = null,
  val mounts: List<DockerMount>? = null,
  val workspaceFolder: String? = null,
  val hostRequirements: HostRequirements? = null,

  /*
   * Scripts
   */
  @JsonDeserialize(using = LifecycleScriptDeserializer::class)
  val initializeCommand: LifecycleScript? = null,
  @JsonDeserialize(using = LifecycleScriptDeserializer::class)
  val onCreateCommand: LifecycleScript? = null,
  @JsonDeserialize(using = LifecycleScriptDeserializer::class)
  val updateContentCommand: LifecycleScript? = null,
  @JsonDeserialize(using = LifecycleScriptDeserializer::class)
  val postCreateCommand: LifecycleScript? = null,
  @JsonDeserialize(using = LifecycleScriptDeserializer::class)
  val postStartCommand: LifecycleScript? = null,
  @JsonDeserialize(using = LifecycleScriptDeserializer::class)
  val postAttachCommand: LifecycleScript? = null,
  /*
   * Devcontainer features
   */
  @JsonDeserialize(using = FeatureListDeserializer::class)
  @JsonProperty("features")
  val featureSet: DevcontainerFeatureSet? = null,
  val overrideFeatureInstallOrder: List<String>? = null,
) {
  // @Serializable here is kotlinx.serialization, separate from the Jackson mapper that reads the
  // outer model. The script fields reach this type through LifecycleScriptDeserializer.
  @Serializable
  data class LifecycleScript(
    val commands: List<Command>,
  ) {
    @Serializable
    data class Command(
      val name: String? = null,
      val useShell: Boolean,
      val command: List<String>,
    )
  }

  // A missing onAutoForward falls back to notify, because the Kotlin module lets Jackson use
  // constructor defaults.
  @Serializable
  data class PortAttribute(
    val label: String? = null,
    val protocol: Protocol? = null,
    val onAutoForward: OnAutoForward = OnAutoForward.notify,
    val requireLocalPort: Boolean? = null,
    val elevateIfNeeded: Boolean? = null,
  )

  // Jackson maps enums by constant name, so these lowercase names must match the JSON strings
  // exactly. A value outside the list fails the parse.
  enum class OnAutoForward {
    notify,
    openPreview,
    openBrowser,
    silent,
    ignore,
  }

  enum class Protocol {
    localhost,
    http,
    https,
  }

  // cacheFrom uses the same custom deserializer as appPort and dockerComposeFiles.
  data class Build(
    val dockerfile: String? = null,
    val context: String? = null,
    val target: String? = null,
    val args: Map<String, String>? = null,
    @JsonDeserialize(using = StringOrStringArrayDeserializer::class)
    val cacheFrom: List<String>? = null,
  )

  data class HostRequirements(
    val cpus: Int? = null,
    val memory: String? = null,
    val storage: String? = null,
  )

  enum class ShutdownAction {
    none,
    stopContainer,
    stopCompose,
  }

  enum class UserEnvProbe {
    none,
    interactiveShell,
    loginShell,
    loginInteractiveShell,
  }

  // sourcesDir is the local source folder and workspaceFolder the folder inside the container. A
  // null sourcesDir leaves the local placeholders in place.
  class ModelNormalizer(private val devcontainerId: String,
                        internal val hostEnvironments: Map<String, String>,
                        private val sourcesDir: File?,
                        private val workspaceFolder: File) {
    fun normalizeModel(jsonModel: DevcontainerJsonModel): DevcontainerJsonModel {
      // Substitution works on the serialized text rather than on each field, so a placeholder is
      // replaced in any string field or map of the model.
      val content = json.writeValueAsString(jsonModel)
      val normalizedContent = content.lines().joinToString("\n") { line ->
        var result = line
        result = result.replace("\${devcontainerId}", devcontainerId)
        result = result.replace("\${containerWorkspaceFolder}", workspaceFolder.path.toSystemIndependentName())
        result = result.replace("\${containerWorkspaceFolderBasename}", workspaceFolder.name)
        // Without a local folder, ${localWorkspaceFolder} and ${localWorkspaceFolderBasename} stay
        // as literal text in the result.
        if (sourcesDir != null) {
          result = result.replace("\${localWorkspaceFolder}", sourcesDir.path.toSystemIndependentName())
          result = result.replace("\${localWorkspaceFolderBasename}", sourcesDir.name)
        }
        // Substitutes ${env:NAME} / ${localEnv:NAME[:default]} placeholders
        result = Regex("(?i)\\$\\{(local)?env:(\\w+)(?::(.*?))?}")
          .replace(result, DevcontainerJsonModelModelNormalizerNormalizeModelNormalizedContentClosure1x1(this@ModelNormalizer))
        result
      }
      // Parsing again turns the substituted text back into a new model and leaves the input model
      // unchanged.
      return fromString(normalizedContent)
    }
  }


  companion object {
    /**
     * devcontainer.json may contain comments and other non-strict JSON, so these read features
     * relax the parser. Unknown keys are ignored rather than rejected. The Kotlin module lets
     * omitted fields take their constructor defaults.
     */
    private val json: ObjectMapper = run {
      val builder = JsonFactory.builder()
      builder.enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES)
      builder.enable(JsonReadFeature.ALLOW_TRAILING_COMMA)
      builder.enable(JsonReadFeature.ALLOW_SINGLE_QUOTES)
      builder.enable(JsonReadFeature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER)
      builder.enable(JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS)
      builder.enable(JsonReadFeature.ALLOW_JAVA_COMMENTS)
      builder.enable(JsonReadFeature.ALLOW_LEADING_DECIMAL_POINT_FOR_NUMBERS)
      val factory = builder.build()
      ObjectMapper(factory)
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .registerKotlinModule()
    }

    /**
     * Malformed content or a value of the wrong type makes readValue throw a Jackson exception
     * instead of returning a partial model.
     */
    fun fromString(content: String): DevcontainerJsonModel {
      return json.readValue(content, DevcontainerJsonModelCompanionFromStringInlinedReadValueClosure())
    }
  }
}
