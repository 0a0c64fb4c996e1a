/*
 * Collects Postman variables as HttpEnvItem entries under renamed keys that are unique within one
 * builder; envItems is a read-only view of that same list.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.postman.converter.dto.httpClient.HttpEnvItem
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanVariable

class PostmanVariablesBuilder {
  private val mutableEnvItems = mutableListOf<HttpEnvItem>()
  val envItems: List<HttpEnvItem> = mutableEnvItems

  private val existingNames = mutableSetOf<String>()

  fun add(variable: PostmanVariable): String? {
    val name = variable.key
                 ?.let { key -> generateUniqueName(key) }
               ?: return null
    mutableEnvItems.add(HttpEnvItem(name, variable.value.orEmpty()))
    return name
  }

  /**
   * Always appends a counter, trying _1, _2 and so on until the set accepts it: the first "host"
   * becomes "host_1", a second "host" becomes "host_2".
   */
  private fun generateUniqueName(originalName: String): String =
    generateSequence(1) { it + 1 }
      .map { "${originalName}_$it" }
      .first { name -> existingNames.add(name) }
}
