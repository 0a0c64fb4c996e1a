/*
 * Moves a directory tree for Files.walkFileTree. Each folder is first created under target, then
 * each file is moved to the same relative path, and each folder is deleted once its entries are
 * done. Example: with source /a and target /b, /a/x/f ends at /b/x/f, and then /a/x and /a itself
 * are deleted.
 */
package com.intellij.docker.remote.run.target

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes

/**
 * Moves the tree under [source] to [target], replacing files that exist there and removing the emptied source folders.
 */
class MovingFileVisitor(private val source: Path, private val target: Path) : SimpleFileVisitor<Path>() {
  @Throws(IOException::class)
  override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
    // createDirectories accepts folders that already exist, so the tree can be merged into an
    // existing target.
    Files.createDirectories(target.resolve(source.relativize(dir)))
    return FileVisitResult.CONTINUE
  }

  @Throws(IOException::class)
  override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
    // A file already at the destination is overwritten.
    Files.move(file, target.resolve(source.relativize(file)), StandardCopyOption.REPLACE_EXISTING)
    return FileVisitResult.CONTINUE
  }

  @Throws(IOException::class)
  override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
    // An error while walking the folder's entries is rethrown, which stops the walk before the
    // folder is deleted.
    if (exc != null) throw exc
    // The folder's files have already been moved out, so it is empty; the source root is deleted
    // too.
    Files.delete(dir)
    return FileVisitResult.CONTINUE
  }
}
