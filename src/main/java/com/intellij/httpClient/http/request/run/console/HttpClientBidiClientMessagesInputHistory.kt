/*
 * Keeps a per-project history of sent messages, each with its text and language, stored in the
 * workspace file and capped at 50 entries, oldest first in storage. Lookups count from the newest
 * entry, so index 0 is the latest. Each observer is an independent cursor over that list, where -1
 * means no entry is selected, above the newest. Every addition notifies all observers so their
 * cursors shift and keep pointing at the same entry. Observers are children of this service in the
 * disposer tree and remove themselves from the list when disposed.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.xmlb.annotations.XCollection

@Service(Service.Level.PROJECT)
@State(name = "HttpClientBidiClientMessagesInputHistory",
       storages = [Storage(StoragePathMacros.WORKSPACE_FILE, roamingType = RoamingType.DISABLED)])
class HttpClientBidiClientMessagesInputHistory :
  SimplePersistentStateComponent<HttpClientBidiClientMessagesInputHistory.HistoryEntries>(HistoryEntries()), Disposable {
  private val observers = mutableListOf<HistoryObserverImpl>()

  class HistoryEntries : BaseState() {
    @get:XCollection(style = XCollection.Style.v2)
    val entries by list<HistoryEntry>()
  }

  class HistoryEntry() : BaseState() {
    var text by string()
    var language by enum(EntryLanguage.TEXT)

    constructor(text: String, language: EntryLanguage) : this() {
      this.text = text
      this.language = language
    }
  }

  enum class EntryLanguage {
    JSON, XML, TEXT, HTML
  }

  val historySize: Int
    get() = state.entries.size

  fun observeHistory(): HistoryObserver {
    val newObserver = HistoryObserverImpl()
    observers.add(newObserver)
    Disposer.register(this, newObserver)
    return newObserver
  }

  /**
   * Maps a newest-first index onto the oldest-first list. With 3 entries, index 0 gives element 2
   * and index 2 gives element 0, while -1 or 3 fall outside and yield null.
   */
  fun historyAt(index: Int): HistoryEntry? = state.entries.getOrNull(state.entries.lastIndex - index)

  fun addToHistory(text: String, language: EntryLanguage) {
    state.entries.add(HistoryEntry(text, language))

    // Drops from the front, where the oldest entries are. For example, a 51st entry removes one
    // item and leaves 50.
    if (state.entries.size > MAX_HISTORY_SIZE) {
      repeat(state.entries.size - MAX_HISTORY_SIZE) {
        state.entries.removeFirst()
      }
    }
    observers.forEach { it.handleEntryAddedToTop() }
  }

  sealed interface HistoryObserver : Disposable {
    fun addToTop(text: String, language: EntryLanguage)

    fun moveNext(): HistoryEntry?

    fun movePrevious(): HistoryEntry?

    fun getEntry(): HistoryEntry?
  }

  private inner class HistoryObserverImpl : HistoryObserver {
    override fun addToTop(text: String, language: EntryLanguage) {
      moveToTop()
      addToHistory(text, language)
    }

    /**
     * -1 means no selection; 0 and higher are newest-first indices passed to historyAt.
     */
    private var currentIndex = -1

    private fun moveToTop() {
      currentIndex = -1
    }

    /**
     * Steps toward newer entries. From 0 it returns to the unselected state and yields null rather
     * than an entry.
     */
    override fun moveNext(): HistoryEntry? {
      // top of the local history
      if (currentIndex == 0) {
        currentIndex = -1
        return null
      }
      if (currentIndex < 1) return null

      val entry = historyAt(currentIndex - 1) ?: return null
      currentIndex--

      return entry
    }

    /**
     * Steps toward older entries, so from -1 it returns the newest. At the oldest entry,
     * historyAt(currentIndex + 1) is null and the index stays put.
     */
    override fun movePrevious(): HistoryEntry? {
      if (currentIndex >= historySize) return null

      val entry = historyAt(currentIndex + 1) ?: return null
      currentIndex++

      return entry
    }

    override fun getEntry(): HistoryEntry? {
      return historyAt(currentIndex)
    }

    override fun dispose() {
      observers.remove(this)
    }

    /**
     * A new entry pushes every stored one down by one index, so a selected cursor is bumped to
     * stay on the same entry. An unselected cursor stays at -1.
     */
    fun handleEntryAddedToTop() {
      if (currentIndex != -1) {
        currentIndex++
      }

      // most likely due to overflows:
      if (currentIndex >= historySize) {
        // This happens when the list was full. For example, at 50 entries, index 49 becomes 50 and
        // is clamped back to 49, the oldest entry that remains.
        currentIndex = state.entries.lastIndex
      }
    }
  }

  override fun dispose() {
    // Iterates over a copy, because each observer's dispose removes it from the live list.
    observers.toList().forEach(Disposer::dispose)
  }

  companion object {
    fun getInstance(project: Project): HttpClientBidiClientMessagesInputHistory = project.service()
  }
}

private const val MAX_HISTORY_SIZE = 50
