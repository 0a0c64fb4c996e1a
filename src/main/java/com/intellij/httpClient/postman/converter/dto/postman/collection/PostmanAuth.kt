/*
 * Models Postman auth settings: a type plus one nullable attribute list per kind, read through
 * PostmanAuthDeserializer; the converter looks attributes up by key.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanAuthDeserializer

/**
 * Authentication of a collection, folder or request: its type and the attributes of that type.
 */
@JsonDeserialize(using = PostmanAuthDeserializer::class)
data class PostmanAuth(
  val type: PostmanAuthType,
  val apikey: List<PostmanAuthAttribute>? = null,
  val awsv4: List<PostmanAuthAttribute>? = null,
  val basic: List<PostmanAuthAttribute>? = null,
  val bearer: List<PostmanAuthAttribute>? = null,
  val digest: List<PostmanAuthAttribute>? = null,
  val edgegrid: List<PostmanAuthAttribute>? = null,
  val hawk: List<PostmanAuthAttribute>? = null,
  val oauth1: List<PostmanAuthAttribute>? = null,
  val oauth2: List<PostmanAuthAttribute>? = null,
  val ntlm: List<PostmanAuthAttribute>? = null,
  val jwt: List<PostmanAuthAttribute>? = null,
)

/**
 * Entries keep lower-case names, hence the suppressed naming inspection; noauth is the only entry
 * without a matching attribute list in PostmanAuth.
 */
@Suppress("EnumEntryName")
enum class PostmanAuthType { apikey, awsv4, basic, bearer, digest, edgegrid, hawk, noauth, oauth1, oauth2, ntlm, jwt }

/**
 * The value may be absent, and findValue then returns null for this key.
 */
data class PostmanAuthAttribute(val key: String, val value: String? = null, val type: String? = null)
