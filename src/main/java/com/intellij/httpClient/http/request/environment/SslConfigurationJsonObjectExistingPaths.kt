package com.intellij.httpClient.http.request.environment

import java.nio.file.Path
import java.nio.file.Paths

// Candidate locations: the path as given, then the path resolved against each hint.
internal fun SslConfigurationJsonObject.existingPaths(path: String): Sequence<Path> = sequence {
  yield(Paths.get(path))
  // An absolute path resolves to itself, so each hint repeats it.
  yieldAll(pathResolveHints.map { Paths.get(it).resolve(path) })
}
