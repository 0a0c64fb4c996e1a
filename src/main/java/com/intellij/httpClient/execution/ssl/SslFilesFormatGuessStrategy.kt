package com.intellij.httpClient.execution.ssl

import java.nio.file.Path

/**
 * Picks a file format from a path (by its extension); [guessExplanation] lists the rules for error
 * messages.
 */
interface SslFilesFormatGuessStrategy<T> {
  val guessExplanation: String

  fun guessFormat(path: Path): T?
}
