/*
 * Provides a lenient Jackson mapper for devcontainer JSON, plus a helper that unpacks a tar stream
 * into a directory. The helper rejects entries that would land outside that directory.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.json.JsonReadFeature
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream

/**
 * Accepts comments, trailing commas, single quotes and unquoted keys. Ignores properties with no
 * matching field, so extra keys in input never fail parsing.
 */
val jsonMapper = ObjectMapper(
  JsonFactory
    .builder()
    .enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES)
    .enable(JsonReadFeature.ALLOW_TRAILING_COMMA)
    .enable(JsonReadFeature.ALLOW_SINGLE_QUOTES)
    .enable(JsonReadFeature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER)
    .enable(JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS)
    .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS)
    .enable(JsonReadFeature.ALLOW_LEADING_DECIMAL_POINT_FOR_NUMBERS)
    .build()
).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
  .registerKotlinModule()

fun extractTar(input: InputStream, targetPath: String) {
  // Closes the tar stream, and so the input, when done or on error.
  TarArchiveInputStream(input).use { tarInputStream ->
    val basePath = File(targetPath, ".").canonicalFile.toPath()
    var entry = tarInputStream.nextTarEntry
    while (entry != null) {
      val outputPath = File(targetPath, entry.name)
      // The comparison uses canonical paths. For target /tmp/f, entry "../x" resolves to /tmp/x,
      // which fails the prefix check and throws. Entries extracted before that stay on disk.
      if (!outputPath.canonicalFile.toPath().startsWith(basePath)) {
        throw IOException("Tar entry ${entry.name} is outside of the target directory")
      }
      if (entry.isDirectory) {
        Files.createDirectories(outputPath.toPath())
      }
      else {
        // The tar stream yields only the current entry's bytes, so the copy stops at the entry's
        // end. REPLACE_EXISTING overwrites repeated names.
        Files.copy(tarInputStream, outputPath.toPath(), StandardCopyOption.REPLACE_EXISTING)
      }
      entry = tarInputStream.nextTarEntry
    }
  }
}
