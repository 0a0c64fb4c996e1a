// Stand-in for the script debugger's source map decoder: reads a version 3 source map's JSON (file, sourceRoot, sources, names, mappings).
@file:JvmName("SourceMapDecoder")

package org.jetbrains.debugger.sourcemap

import com.google.gson.JsonParser

/**
 * Null when the text is JSON but no source map (no "sources" or no "mappings"); malformed JSON throws.
 */
fun decodeSourceMap(text: CharSequence, resolverFactory: (sourceUrls: List<String>) -> SourceResolver): SourceMap? {
  val json = JsonParser.parseString(text.toString().removePrefix(")]}'")).asJsonObject
  val sources = json.getAsJsonArray("sources") ?: return null
  if (!json.has("mappings")) return null
  val sourceRoot = json.get("sourceRoot")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
  val rawSources = sources.map { source ->
    val name = if (source.isJsonNull) "" else source.asString
    if (sourceRoot.isEmpty() || name.contains("://") || name.startsWith("/")) name else sourceRoot.trimEnd('/') + "/" + name
  }
  val outFile = json.get("file")?.takeIf { it.isJsonPrimitive }?.asString
  val names = json.getAsJsonArray("names")?.map { if (it.isJsonNull) null else it.asString }.orEmpty()
  val sourcesContent = json.getAsJsonArray("sourcesContent")?.map { if (it.isJsonNull) null else it.asString }
  return SourceMap(outFile, resolverFactory(rawSources), decodeMappings(json.get("mappings").asString, names), sourcesContent, names.isNotEmpty())
}

private const val BASE64_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

/**
 * Lines are separated by ';', segments by ','; each segment holds 1, 4 or 5 base64 VLQ values: the generated column
 * (relative to the previous segment of the line), then source index, source line, source column and name index (each
 * relative to the previous segment that has it).
 */
private fun decodeMappings(mappings: String, names: List<String?>): List<MappingEntry> {
  val result = ArrayList<MappingEntry>()
  var source = 0
  var sourceLine = 0
  var sourceColumn = 0
  var name = 0
  for ((generatedLine, lineText) in mappings.split(';').withIndex()) {
    var generatedColumn = 0
    for (segment in lineText.split(',')) {
      if (segment.isEmpty()) continue
      val values = decodeVlq(segment)
      generatedColumn += values[0]
      if (values.size < 4) {
        result.add(MappingEntry(generatedLine, generatedColumn, -1, -1, -1, null))
        continue
      }
      source += values[1]
      sourceLine += values[2]
      sourceColumn += values[3]
      if (values.size > 4) name += values[4]
      result.add(MappingEntry(generatedLine, generatedColumn, source, sourceLine, sourceColumn, if (values.size > 4) names.getOrNull(name) else null))
    }
  }
  result.sortWith(Comparator.comparingInt(MappingEntry::generatedLine).thenComparingInt(MappingEntry::generatedColumn))
  for (index in 0 until result.size - 1) {
    result[index].nextGenerated = result[index + 1]
  }
  return result
}

private fun decodeVlq(segment: String): List<Int> {
  val values = ArrayList<Int>(5)
  var value = 0
  var shift = 0
  for (char in segment) {
    val digit = BASE64_DIGITS.indexOf(char)
    require(digit >= 0) { "Invalid character '$char' in source map mappings" }
    value += (digit and 31) shl shift
    if (digit and 32 != 0) {
      shift += 5
    }
    else {
      values.add(if (value and 1 == 0) value ushr 1 else -(value ushr 1))
      value = 0
      shift = 0
    }
  }
  return values
}

/**
 * The map, or null when the text is no source map or can't be read. Relative sources resolve against [baseUrl] (against its
 * folder when [baseUrlIsFile]).
 */
@JvmOverloads
fun decodeSourceMapSafely(text: CharSequence, trimFileScheme: Boolean, baseUrl: com.intellij.util.Url?, baseUrlIsFile: Boolean = true,
                          strict: Boolean = true): SourceMap? {
  return try {
    decodeSourceMap(text) { sources -> SourceResolver(sources, trimFileScheme, if (baseUrlIsFile) baseUrl else baseUrl?.resolve("")) }
  }
  catch (e: Exception) {
    if (strict) com.intellij.openapi.diagnostic.Logger.getInstance(SourceMap::class.java).warn("Cannot decode source map", e)
    null
  }
}

/** The map read from a file, null when it is no source map; relative sources resolve against the file's folder url. */
fun decodeSourceMapFromFile(file: java.nio.file.Path, trimFileScheme: Boolean, baseUrl: com.intellij.util.Url?, strict: Boolean = true): SourceMap? =
  decodeSourceMapSafely(java.nio.file.Files.readString(file), trimFileScheme, baseUrl?.resolve(file.fileName.toString()), true, strict)

/** The url of [url] relative to [baseUrl] (its folder when [baseUrlIsFile]); absolute paths stay local when they exist and are asked so. */
fun doCanonicalize(url: String, baseUrl: com.intellij.util.Url, baseUrlIsFile: Boolean, asLocalFileIfAbsoluteAndExists: Boolean): com.intellij.util.Url {
  if (asLocalFileIfAbsoluteAndExists && url.startsWith("/") && java.nio.file.Files.exists(java.nio.file.Path.of(url))) {
    return com.intellij.util.UrlImpl("file", null, url, null)
  }
  return SourceResolver(listOf(url), false, if (baseUrlIsFile) baseUrl else baseUrl.resolve("")).canonicalizedUrls[0]
}
