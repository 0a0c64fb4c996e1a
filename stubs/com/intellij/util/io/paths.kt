// Stand-in for the host platform's Path helpers (com.intellij.util.io): writing a file with its folders, making folders.
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

/** Writes the bytes to this file, making its parent folders first. */
fun Path.write(data: ByteArray): Path {
  parent?.let { Files.createDirectories(it) }
  return Files.write(this, data)
}

fun Path.createDirectories(): Path = Files.createDirectories(this)

/** Makes this path's parent folders; the path itself is returned. */
fun Path.createParentDirectories(): Path {
  parent?.let { Files.createDirectories(it) }
  return this
}
