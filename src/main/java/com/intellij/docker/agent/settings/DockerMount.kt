package com.intellij.docker.agent.settings

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.github.dockerjava.api.model.Mount
import com.github.dockerjava.api.model.MountType

/**
 * A mount as devcontainer.json writes it: an object, or the "docker run --mount" text
 * `type=bind,source=/a,target=/b[,readonly]`. [external] tells whether a volume lives outside the
 * compose project.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class DockerMount @JsonCreator(mode = JsonCreator.Mode.PROPERTIES) constructor(
  @JsonProperty("type") val type: String = "bind",
  @JsonProperty("source") val source: String = "",
  @JsonProperty("target") val target: String = "",
  @JsonProperty("readonly") val readonly: Boolean? = null,
  @JsonProperty("external") val external: Boolean? = null,
) {
  fun toClientMount(): Mount = Mount()
    .withType(MountType.entries.firstOrNull { it.name.equals(type, ignoreCase = true) } ?: MountType.BIND)
    .withSource(source)
    .withTarget(target)
    .withReadOnly(readonly == true)

  companion object {
    /**
     * Keys "src" and "destination"/"dst" are taken as aliases, as Docker does; unknown keys
     * (e.g. consistency) are ignored.
     */
    @JvmStatic
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    fun fromString(text: String): DockerMount {
      var type = "bind"
      var source = ""
      var target = ""
      var readonly: Boolean? = null
      var external: Boolean? = null
      for (part in text.split(',')) {
        val key = part.substringBefore('=').trim()
        val value = part.substringAfter('=', "").trim()
        when (key) {
          "type" -> type = value
          "source", "src" -> source = value
          "target", "destination", "dst" -> target = value
          "readonly", "ro" -> readonly = value.isEmpty() || value.toBoolean()
          "external" -> external = value.toBoolean()
        }
      }
      return DockerMount(type, source, target, readonly, external)
    }
  }
}
