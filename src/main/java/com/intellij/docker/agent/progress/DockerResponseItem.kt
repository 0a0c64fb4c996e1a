/*
 * Converts docker-java stream items into plain data that crosses as JSON bytes. A Builder is
 * filled by fromAgentItem or fromAgentBuildItem, and build() yields an immutable Impl. toByteArray
 * and fromByteArray round-trip that Impl through one shared Jackson mapper with the Kotlin module.
 */
package com.intellij.docker.agent.progress

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.github.dockerjava.api.model.BuildResponseItem
import com.github.dockerjava.api.model.ResponseItem
import java.io.IOException

/**
 * One item of a pull, push, build or load stream, free of docker-java, so it can cross to the IDE
 * side as bytes ([Impl.toByteArray]).
 */
interface DockerResponseItem {
  val id: String?
  val status: String?
  val stream: String?
  val progress: String?
  val progressDetail: ProgressDetail?
  val error: String?
  val errorDetail: ErrorDetail?
  val aux: AuxDetail?

  val isErrorIndicated: Boolean get() = error != null || errorDetail != null

  data class ProgressDetail(val current: Long? = null, val total: Long? = null)

  data class ErrorDetail(val code: Int? = null, val message: String? = null)

  data class AuxDetail(val tag: String? = null, val digest: String? = null, val size: Int? = null)

  /**
   * Null fields are left out of the JSON, and the derived errorIndicated property is neither
   * written nor read; unknown fields are skipped, so bytes with extra fields still parse.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonIgnoreProperties(ignoreUnknown = true, value = ["errorIndicated"])
  data class Impl(
    override val id: String? = null,
    override val status: String? = null,
    override val stream: String? = null,
    override val progress: String? = null,
    override val progressDetail: ProgressDetail? = null,
    override val error: String? = null,
    override val errorDetail: ErrorDetail? = null,
    override val aux: AuxDetail? = null,
  ) : DockerResponseItem {
    @Throws(IOException::class)
    fun toByteArray(): ByteArray = MAPPER.writeValueAsBytes(this)

    companion object {
      // Shared by all instances; the Kotlin module lets Jackson call the data-class constructor,
      // using defaults for missing fields.
      private val MAPPER = ObjectMapper().registerKotlinModule()

      @JvmStatic
      @Throws(IOException::class)
      fun fromByteArray(bytes: ByteArray): Impl = MAPPER.readValue(bytes)
    }
  }

  class Builder {
    private var id: String? = null
    private var status: String? = null
    private var stream: String? = null
    private var progress: String? = null
    private var progressDetail: ProgressDetail? = null
    private var error: String? = null
    private var errorDetail: ErrorDetail? = null
    private var aux: AuxDetail? = null

    fun withId(id: String?) = apply { this.id = id }
    fun withStatus(status: String?) = apply { this.status = status }
    fun withStream(stream: String?) = apply { this.stream = stream }
    fun withProgress(progress: String?, current: Long?, total: Long?) = apply {
      this.progress = progress
      // When both numbers are null no detail is kept, so it stays out of the JSON; (null, 100)
      // keeps ProgressDetail(null, 100).
      this.progressDetail = if (current == null && total == null) null else ProgressDetail(current, total)
    }

    fun withError(code: Int?, message: String?) = apply {
      // The message fills both fields, so isErrorIndicated is true even when the message is null.
      this.error = message
      this.errorDetail = ErrorDetail(code, message)
    }

    fun withAux(aux: AuxDetail?) = apply { this.aux = aux }

    fun build(): Impl = Impl(id, status, stream, progress, progressDetail, error, errorDetail, aux)
  }

  companion object {
    /**
     * The error is copied only when the item indicates one, preferring the detail's message over
     * the plain error text.
     */
    @JvmStatic
    fun fromAgentItem(item: ResponseItem): Builder = Builder()
      .withId(item.id)
      .withStatus(item.status)
      .withStream(item.stream)
      .withProgress(item.progress, item.progressDetail?.current, item.progressDetail?.total)
      .withAux(item.aux?.let { AuxDetail(it.tag, it.digest, it.size) })
      .also { builder ->
        if (item.isErrorIndicated) builder.withError(item.errorDetail?.code, item.errorDetail?.message ?: item.error)
      }

    /**
     * Like [fromAgentItem]; when the item reports a finished build, its image id is kept as the aux digest.
     */
    @JvmStatic
    fun fromAgentBuildItem(item: BuildResponseItem): Builder {
      val builder = fromAgentItem(item)
      // Only a finished build that has an image id changes aux: the id becomes the digest, while
      // the tag and size of any existing aux are kept.
      if (item.isBuildSuccessIndicated) {
        val imageId = item.imageId
        if (imageId != null) builder.withAux(AuxDetail(item.aux?.tag, imageId, item.aux?.size))
      }
      return builder
    }
  }
}
