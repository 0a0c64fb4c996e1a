/*
 * Streams a JSON document token by token from a reader to a writer and copies every value. String
 * values whose key is "requireableLocation", "resolvedVirtualRequireableLocation" or "location"
 * are replaced with the local path reported by the NodeTargetRun. A stack of key names records
 * where each token sits, and convert reads that stack to decide whether to rewrite. The reader is
 * consumed by the first call to getJsonWithLocalPaths, so each instance serves a single
 * conversion.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.model

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.library.yarn.pnp.model.YarnPnpDependencyTreeReader.Companion.LOCATION
import com.intellij.javascript.nodejs.library.yarn.pnp.model.YarnPnpDependencyTreeReader.Companion.REQUIREABLE_LOCATION
import com.intellij.javascript.nodejs.library.yarn.pnp.model.YarnPnpDependencyTreeReader.Companion.RESOLVED_VIRTUAL_REQUIREABLE_LOCATION
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.concurrency.Promise
import java.io.IOException
import java.io.StringReader
import java.io.StringWriter
import java.util.ArrayDeque
import java.util.Deque

class YarnPnpDependencyTreeTargetPathConverter(json: String,
                                               private val targetRun: NodeTargetRun) {

  private val reader = JsonReader(StringReader(json))
  /**
   * Sized to the input length because the output mirrors the input apart from the rewritten paths.
   */
  private val stringWriter = StringWriter(json.length)
  private val writer = JsonWriter(stringWriter)
  /**
   * Holds "" for the root, the property name for object members and "[" for array elements.
   */
  private val currentPath: Deque<String> = ArrayDeque<String>()

  @Throws(IOException::class)
  fun getJsonWithLocalPaths(): String {
    process("")
    return stringWriter.toString()
  }

  @Throws(IOException::class)
  private fun process(pathComponent: String) {
    currentPath.addLast(pathComponent)
    // Recurses into objects and arrays and writes each token as soon as it is read, so the output
    // keeps the input's key order.
    when (reader.peek()) {
      JsonToken.BEGIN_OBJECT -> {
        reader.beginObject()
        writer.beginObject()
        while (reader.hasNext()) {
          val propName = reader.nextName()
          writer.name(propName)
          process(propName)
        }
        writer.endObject()
        reader.endObject()
      }
      JsonToken.BEGIN_ARRAY -> {
        reader.beginArray()
        writer.beginArray()
        while (reader.hasNext()) {
          process("[")
        }
        writer.endArray()
        reader.endArray()
      }
      JsonToken.NULL -> {
        reader.nextNull()
        writer.nullValue()
      }
      JsonToken.STRING -> {
        val s = reader.nextString()
        writer.value(convert(s))
      }
      JsonToken.NUMBER -> {
        // Numbers are read with nextLong and written back as integers.
        writer.value(reader.nextLong())
      }
      JsonToken.BOOLEAN -> {
        writer.value(reader.nextBoolean())
      }
      else -> reader.skipValue()
    }
    // Popping restores the parent's key, so the next sibling is judged by its own name.
    currentPath.pollLast()
  }

  private fun convert(value: String): String {
    // Only a string sitting directly under a matching key is rewritten; a string inside an array
    // under "location" has "[" on top of the stack and is kept as it is.
    val lastPathComponent = currentPath.last
    return if (lastPathComponent != REQUIREABLE_LOCATION
               && lastPathComponent != RESOLVED_VIRTUAL_REQUIREABLE_LOCATION
               && lastPathComponent != LOCATION) {
      value
    }
    else convertTargetPathToLocal(value)
  }

  private fun convertTargetPathToLocal(targetPath: String): String {
    val promise = targetRun.convertTargetPathToLocal(targetPath)
    // Does not wait: the conversion must already have settled, and a pending promise aborts the
    // whole conversion.
    if (promise.state == Promise.State.PENDING) {
      throw RuntimeException("Still pending for $targetPath")
    }
    return try {
      promise.blockingGet(0) as String
    }
    catch (e: Exception) {
      // A failed conversion is logged, and the target path is kept so the document remains
      // complete.
      Logger.getInstance(YarnPnpDependencyTreeTargetPathConverter::class.java).info("Cannot convert target path $targetPath to local", e)
      targetPath
    }
  }
}
