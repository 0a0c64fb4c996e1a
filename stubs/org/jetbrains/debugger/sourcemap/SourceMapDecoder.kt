// Stand-in for the script debugger's source map decoder: reads a version 3 source map's JSON (file, sourceRoot, sources).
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
  return SourceMap(outFile, resolverFactory(rawSources).canonicalizedUrls)
}
