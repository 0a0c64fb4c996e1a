/*
 * Holds script text in the two JSON shapes Postman uses, a single string or a list of lines, as
 * read by PostmanExecDeserializer.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanExecDeserializer

/**
 * Script text: one string, or its lines.
 */
@JsonDeserialize(using = PostmanExecDeserializer::class)
sealed class PostmanExec {
  data class ExecString(val value: String) : PostmanExec()

  data class ExecObject(val items: List<String>) : PostmanExec()
}
