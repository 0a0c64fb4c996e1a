/*
 * Keeps a persistent map from an integer hash id to the list of archive-relative paths of files
 * that produced that id. Writers append paths under a lock on the map, and readers fetch the whole
 * list by id. Disposing closes the map, which is compacted on close only when it was opened
 * writable.
 */
package com.intellij.indexing.shared.generator.path

import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem
import com.intellij.util.io.EnumeratorIntegerDescriptor
import com.intellij.util.io.PersistentMapBuilder
import com.intellij.util.io.PersistentMapImpl
import com.intellij.util.io.externalizer.StringCollectionExternalizer
import java.nio.file.Path

class ArchiveRelativePathIndex(path: Path, private val readonly: Boolean) : Disposable {
  private val map: PersistentMapImpl<Int, List<String>>

  init {
    map = PersistentMapImpl(
      PersistentMapBuilder
        .newBuilder(path, EnumeratorIntegerDescriptor.INSTANCE, StringCollectionExternalizer.STRING_LIST_EXTERNALIZER)
        .withReadonly(readonly)
        .withCompactOnClose(!readonly)
    )
  }

  fun putFilePath(hashId: Int, file: VirtualFile) {
    // Files outside an archive file system, or with no archive root, are skipped without recording
    // anything.
    val relativePath = getRelativePath(file) ?: return

    // The read, append and put run under one lock so that concurrent puts for the same id cannot
    // lose entries; duplicates are kept, so putting the same file twice for id 7 stores two equal
    // paths.
    synchronized(map) {
      val paths = map.get(hashId) ?: emptyList<String>()
      val newPaths = paths + relativePath
      map.put(hashId, newPaths)
    }
  }

  fun getRelativePath(hashId: Int): List<String> {
    // An id that was never stored makes the non-null assertion throw instead of returning an empty
    // list.
    return map.get(hashId)!!
  }

  override fun dispose() {
    map.close()
  }

  private fun getRelativePath(file: VirtualFile): String? {
    val fileSystem = file.fileSystem
    if (fileSystem !is ArchiveFileSystem) return null

    // The path is taken relative to the archive root, so an entry a/B.class inside lib.jar is
    // stored as "a/B.class".
    val root = fileSystem.getRootByEntry(file) ?: return null
    return VfsUtil.getRelativePath(file, root)
  }
}
