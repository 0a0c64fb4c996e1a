package com.intellij.docker.compose.configuration.beans.parse

import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.ThrowableNotNullFunction
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Caches the result (or the failure) of [supplier] per list of compose files and env file. An entry
 * is computed again once the last-modified time of one of its files, or the essential info, has
 * changed.
 */
class CachingFilesSupplier<T>(
  private val supplier: ThrowableNotNullFunction<in Pair<List<String>, String?>, T, IOException>,
  private val essentialInfo: () -> Any?,
) : ThrowableNotNullFunction<Pair<List<String>, *>, T, IOException> {
  constructor(supplier: ThrowableNotNullFunction<in Pair<List<String>, String?>, T, IOException>) : this(supplier, { null })

  private class Entry<T>(val essentialInfo: Any?, val timestamps: LongArray, val result: CachedResult<T>)

  private val myCache = ConcurrentHashMap<Pair<List<String>, *>, Entry<T>>()

  @Throws(IOException::class)
  override fun `fun`(files: Pair<List<String>, *>): T {
    val timestamps = timestamps(files)
    val info = essentialInfo()
    val cached = myCache[files]
    if (cached != null && cached.essentialInfo == info && cached.timestamps.contentEquals(timestamps)) {
      return cached.result.getCachedValue()
    }
    // The second element is an env file path or null.
    @Suppress("UNCHECKED_CAST")
    val result: CachedResult<T> = try {
      CachedValue(timestamps, supplier.`fun`(files as Pair<List<String>, String?>))
    }
    catch (e: IOException) {
      CachedException<T>(timestamps, e)
    }
    myCache[files] = Entry(info, timestamps, result)
    return result.getCachedValue()
  }

  private fun timestamps(files: Pair<List<String>, *>): LongArray =
    (files.first + listOfNotNull(files.second as? String)).map { File(it).lastModified() }.toLongArray()
}
