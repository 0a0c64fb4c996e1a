package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanFormDataDeserializer
import com.intellij.httpClient.postman.converter.deserialization.PostmanFormDataFileSrcDeserializer

/**
 * A request body; [mode] says which of the other fields holds it.
 */
data class PostmanBody(
  val mode: PostmanModeType? = null,
  val raw: String? = null,
  val urlencoded: List<PostmanUrlEncodedBodyAttribute>? = null,
  @JsonProperty("formdata")
  @JsonDeserialize(contentUsing = PostmanFormDataDeserializer::class)
  private val formdataWithUnknownKinds: List<PostmanFormDataAttribute?>? = null,
  val file: PostmanFileBody? = null,
  val graphql: JsonNode? = null,
  val options: JsonNode? = null,
  val disabled: Boolean = false,
) {
  /**
   * Form fields of a kind other than text or file are left out.
   */
  val formdata: List<PostmanFormDataAttribute>?
    get() = formdataWithUnknownKinds?.filterNotNull()
}

@Suppress("EnumEntryName")
enum class PostmanModeType { raw, urlencoded, formdata, file, graphql }

data class PostmanFileBody(val src: String? = null, val content: String? = null)

/**
 * A form-data field: text, or a file to upload.
 */
sealed class PostmanFormDataAttribute {
  abstract val key: String
  abstract val disabled: Boolean

  /**
   * A field written without a value has an empty one.
   */
  class TextFormData(
    override val key: String,
    value: String?,
    override val disabled: Boolean = false,
    val type: String? = null,
    val contentType: String? = null,
    val description: PostmanDescription? = null,
  ) : PostmanFormDataAttribute() {
    val value: String = value.orEmpty()
  }

  data class FileFormData(
    override val key: String,
    val src: PostmanFormDataFileSrc?,
    override val disabled: Boolean = false,
    val type: String? = null,
    val contentType: String? = null,
    val description: PostmanDescription? = null,
  ) : PostmanFormDataAttribute()
}

/**
 * The file of a form-data field: one path, or a list of paths.
 */
@JsonDeserialize(using = PostmanFormDataFileSrcDeserializer::class)
sealed class PostmanFormDataFileSrc {
  data class StringSrc(val value: String) : PostmanFormDataFileSrc()

  data class ListSrc(val value: List<Any?>) : PostmanFormDataFileSrc()
}
