/*
 * Hands out names unique per instance, turning repeats into name_1, name_2 and onward.
 */
package com.intellij.httpClient.postman.converter.auth.oauth2

internal class PostmanUniqueNameGenerator {
  private val uniqueNames: MutableSet<String> = mutableSetOf()

  fun generateUniqueName(existingName: String): String {
    return if (uniqueNames.add(existingName)) { // `add` must be at the first position
      existingName
    }
    else {
      // E.g. a third "token" skips taken "token_1" and returns "token_2".
      generateSequence(1) { it + 1 }
        .map { "${existingName}_$it" }
        .first(uniqueNames::add)
    }
  }
}
