/*
 * Caches search item contents by id behind one coroutine mutex and evicts the oldest insertion
 * when full. A lookup treats an entry as absent when its containing file is no longer found or was
 * modified after the stored timestamp.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.openapi.vfs.VirtualFileManager
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

typealias SearchId = String

class AIAssistantSearchCache {
  companion object {
    const val MAX_CACHE_SIZE = 100
  }

  private var data = object : LinkedHashMap<SearchId, SearchItemContents>() {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<SearchId, SearchItemContents>?): Boolean {
      // This is checked after each insert, so once size reaches 100 the eldest entry is removed
      // and at most 99 remain.
      return size == MAX_CACHE_SIZE
    }
  }

  private val mutex = Mutex()

  suspend fun addSearchContent(id: SearchId, searchItemContents: SearchItemContents) {
    mutex.withLock {
      // Re-adding an existing id replaces its contents but keeps its original eviction position.
      data[id] = searchItemContents
    }
  }

  suspend fun getContents(id: SearchId): SearchItemContents? {
    mutex.withLock {
      val entry = data[id] ?: return null

      val containingFile = entry.containingFile
      if (containingFile == null) {
        // without a containing file the entry cannot be checked for staleness
        return entry
      }

      val file = VirtualFileManager.getInstance().findFileByUrl(containingFile.url) ?: return null
      if (file.modificationCount > containingFile.timeStamp) {
        return null
      }

      return entry
    }
  }
}
