/*
 * Holds either a successful value or a natural-language error message.
 */
package com.intellij.docker.settings

import org.jetbrains.annotations.Nls

internal sealed class Result<T> {
  data class Success<T>(val value: T) : Result<T>()
  data class Failure<T>(@Nls val errorMessage: String) : Result<T>()
}
