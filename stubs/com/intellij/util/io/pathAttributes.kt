// Stand-in for the host platform's Path helpers (com.intellij.util.io): attributes and folder listings of paths that may be missing.
package com.intellij.util.io

import java.nio.file.DirectoryStream
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.NotDirectoryException
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes

/** The attributes of the path, null when it doesn't exist. */
fun Path.basicAttributesIfExists(): BasicFileAttributes? = try {
  Files.readAttributes(this, BasicFileAttributes::class.java)
}
catch (e: NoSuchFileException) {
  null
}

/** Runs the block on the entries of this folder the filter accepts; nothing when the folder doesn't exist. */
inline fun <R> Path.directoryStreamIfExists(noinline filter: (Path) -> Boolean, block: (DirectoryStream<Path>) -> R): R? {
  val stream = try {
    Files.newDirectoryStream(this) { filter(it) }
  }
  catch (e: NoSuchFileException) {
    return null
  }
  catch (e: NotDirectoryException) {
    return null
  }
  return stream.use(block)
}
