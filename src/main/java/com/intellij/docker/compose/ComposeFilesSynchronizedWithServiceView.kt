/*
 * Keeps an application-wide, persisted set of files, each held as a VirtualFilePointer built from
 * a URL, and notifies listeners on TOPIC after every add or remove. Only URLs are written to
 * docker.xml: getState turns the pointers into URLs, and loadState turns stored URLs back into
 * pointers, dropping any URL that yields none.
 */
package com.intellij.docker.compose

import com.intellij.docker.utils.toVirtualFilePointer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.util.messages.Topic
import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.XCollection

@Service(Service.Level.APP)
@com.intellij.openapi.components.State(
  name = "ComposeFilesSynchronizedWithServiceView",
  storages = [Storage("docker.xml")])
class ComposeFilesSynchronizedWithServiceView private constructor() : PersistentStateComponent<ComposeFilesSynchronizedWithServiceView.State> {

  companion object {
    fun getInstance(): ComposeFilesSynchronizedWithServiceView {
      return service<ComposeFilesSynchronizedWithServiceView>()
    }

    /**
     * Listeners receive a bare Runnable with no payload, so they must call getFiles to learn the
     * new contents.
     */
    @Topic.AppLevel
    @JvmField
    val TOPIC: Topic<Runnable> = Topic(Runnable::class.java, Topic.BroadcastDirection.TO_CHILDREN)
  }

  private val settingsChangePublisher: Runnable = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC)

  private val filesSynchronizedWithServiceView = mutableSetOf<VirtualFilePointer>()

  /**
   * A pointer whose file does not currently resolve gives null and is skipped, so this list can be
   * shorter than the stored set while its URL stays persisted.
   */
  fun getFiles(): List<VirtualFile> = filesSynchronizedWithServiceView.mapNotNull { it.file }

  fun addFile(url: String) {
    // A URL that yields no pointer is ignored, yet listeners are still notified on the next line.
    url.toVirtualFilePointer()?.also { filesSynchronizedWithServiceView.add(it) }
    settingsChangePublisher.run()
  }

  fun removeFile(url: String) {
    filesSynchronizedWithServiceView.removeIf { it.url == url }
    settingsChangePublisher.run()
  }

  // PersistentStateComponent

  data class State(
    @Property(surroundWithTag = false) @XCollection
    val filesSynchronizedWithServiceView: List<String> = mutableListOf()
  )

  override fun getState(): State {
    return State(filesSynchronizedWithServiceView.map { it.url })
  }

  override fun loadState(state: State) {
    filesSynchronizedWithServiceView.addAll(state.filesSynchronizedWithServiceView.mapNotNull { it.toVirtualFilePointer() })
  }
}
