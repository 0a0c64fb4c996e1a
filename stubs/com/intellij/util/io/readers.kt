// Stand-in for the host platform's text reading helpers (com.intellij.util.io): a file's or reader's whole text.
package com.intellij.util.io

import java.io.File
import java.io.Reader
import java.nio.file.Files
import java.nio.file.Path

fun Path.readChars(): CharSequence = Files.readString(this)

fun File.readChars(): CharSequence = toPath().readChars()

/** Reads the reader to its end; [length] is the expected size. */
fun Reader.readCharSequence(length: Int): CharSequence = use { reader ->
  val builder = StringBuilder(length.coerceAtLeast(16))
  val buffer = CharArray(8192)
  while (true) {
    val count = reader.read(buffer)
    if (count < 0) break
    builder.append(buffer, 0, count)
  }
  builder
}
