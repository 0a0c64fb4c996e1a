package com.intellij.indexing.shared.download

import org.tukaani.xz.XZInputStream
import java.io.InputStream

/**
 * How a shared index archive (.ijx) is compressed: the name of the type on the command line and the suffix of the file.
 */
enum class SharedIndexCompression(val type: String, val extensionSuffix: String) {
  XZ("xz", ".xz"),
  PLAIN("plain", "");

  fun createUnpackingStream(stream: InputStream): InputStream = when (this) {
    XZ -> XZInputStream(stream)
    PLAIN -> stream
  }

  companion object {
    fun findByType(type: String): SharedIndexCompression? = values().firstOrNull { it.type.equals(type, ignoreCase = true) }
  }
}
