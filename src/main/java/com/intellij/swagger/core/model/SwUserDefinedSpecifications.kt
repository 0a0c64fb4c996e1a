/*
 * Keeps a per-project map from file URL to a user-chosen specification type, which the platform
 * persists through getState and loadState. markAsSpecification writes or clears an entry and then
 * refreshes that file's editor presentation and highlighting, while getSpecificationType reads the
 * map and falls back to UNKNOWN. A VFS listener registered at construction rewrites or drops keys
 * when files are deleted, moved or renamed, so each entry follows its file. Types are saved as a
 * string id plus an optional part id and rebuilt from those on load.
 */
package com.intellij.swagger.core.model

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.psi.PsiManager
import com.intellij.swagger.core.SwSpecificationType
import org.jetbrains.annotations.TestOnly

@Service(Service.Level.PROJECT)
@State(name = "SwUserDefinedSpecifications")
class SwUserDefinedSpecifications(private val project: Project) :
    PersistentStateComponent<SwUserDefinedSpecifications.SwUserDefinedSpecificationsState>, Disposable {
  /**
   * Keyed by VirtualFilePointer URL; the LinkedHashMap keeps insertion order, and mapValues
   * carries that order into the saved state.
   */
  private val myState: MutableMap<String, SwSpecificationType> = LinkedHashMap()

  init {
    // Connecting with this service as the parent disposable ties the subscription's lifetime to
    // the service.
    val connection = ApplicationManager.getApplication().messageBus.connect(this)
    // Keep stored file URLs in sync with deletions, moves and renames
    connection.subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
      // Runs before the change is applied, so event.file and its parent still report the old
      // location; the URL building below depends on that.
      override fun before(events: MutableList<out VFileEvent>) {
        events.forEach { processVFileEvent(it) }
      }
    })
  }

  fun markAsSpecification(virtualFilePointer: VirtualFilePointer, specificationType: SwSpecificationType?) {
    // Passing null or UNKNOWN removes the association instead of storing it, so the map holds only
    // explicit choices.
    if (specificationType is SwSpecificationType.UNKNOWN || specificationType == null) {
      myState.remove(virtualFilePointer.url)
    } else {
      myState[virtualFilePointer.url] = specificationType
    }

    // When the pointer no longer resolves to a file, only the map changes. Otherwise the
    // presentation update is queued on the UI thread, and restarting the daemon re-runs
    // highlighting under the new type.
    virtualFilePointer.file?.let { file ->
      invokeLater { FileEditorManager.getInstance(project).updateFilePresentation(file) }

      PsiManager.getInstance(project).findFile(file)?.let {
        DaemonCodeAnalyzer.getInstance(project).restart(it)
      }
    }
  }

  @TestOnly
  fun clearAssociations() {
    myState.clear()
  }

  private fun processVFileEvent(event: VFileEvent) {
    when (event) {
      is VFileDeleteEvent -> removeUrlForDeletedFile(event)
      is VFileMoveEvent -> updateUrlForMovedFile(event)
      is VFilePropertyChangeEvent -> {
        if (event.isRename) {
          updateUrlForRenamedFile(event)
        }
      }
    }
  }

  private fun removeUrlForDeletedFile(event: VFileEvent) {
    myState.remove(event.file?.url)
  }

  private fun updateUrlForMovedFile(event: VFileMoveEvent) {
    val fileName = event.file.name
    // Without an old parent the move cannot be mapped, so the entry is dropped using the file's
    // current URL.
    val oldParentUrl = event.oldParent?.url ?: return removeUrlForDeletedFile(event)
    val newParentUrl = event.newParent.url
    val oldFileUrl = "${oldParentUrl}/$fileName"
    val newFileUrl = "${newParentUrl}/$fileName"

    // Files with no entry are left alone; an existing type moves to the new key unchanged.
    val type = myState.remove(oldFileUrl) ?: return
    myState[newFileUrl] = type
  }

  private fun updateUrlForRenamedFile(event: VFilePropertyChangeEvent) {
    // If any part of the rename data is missing, the entry is removed rather than left under a
    // stale URL.
    val parentUrl = event.file.parent?.url ?: return removeUrlForDeletedFile(event)
    val oldName = event.oldValue as? String ?: return removeUrlForDeletedFile(event)
    val newName = event.newValue as? String ?: return removeUrlForDeletedFile(event)
    val oldFileUrl = "${parentUrl}/$oldName"
    val newFileUrl = "${parentUrl}/$newName"

    val type = myState.remove(oldFileUrl) ?: return
    myState[newFileUrl] = type
  }

  fun getSpecificationType(fileUrl: String): SwSpecificationType = myState[fileUrl] ?: SwSpecificationType.UNKNOWN

  override fun getState(): SwUserDefinedSpecificationsState? {
    // Returning null when nothing is marked leaves no state to store.
    if (myState.isEmpty()) return null

    return SwUserDefinedSpecificationsState(
      specTypeByUrl = myState.mapValues { it.value.serialize() }
    )
  }

  override fun loadState(state: SwUserDefinedSpecificationsState) {
    // putAll merges into any entries already present rather than replacing them, and a null map
    // loads nothing.
    myState.putAll(state.specTypeByUrl.orEmpty().mapValues { it.value.deserialize() })
  }

  override fun dispose() {
  }

  class SwUserDefinedSpecificationsState(
    var specTypeByUrl: Map<String, SerializedSpecificationType>? = null,
  )

  class SerializedSpecificationType(
    var typeId: String? = null,
    var partId: String? = null,
  )

  private fun SwSpecificationType.serialize(): SerializedSpecificationType {
    val typeId = this.toString()

    /**
     * Only SecondarySpecificationPart values get a partId, so on load any other type whose id is
     * not "ignored" decodes to UNKNOWN.
     */
    val partId = if (this is SwSpecificationType.SecondarySpecificationPart) this.partSchemaId else null

    return SerializedSpecificationType(typeId = typeId, partId = partId)
  }

  private fun SerializedSpecificationType.deserialize(): SwSpecificationType {
    val partId = partId
    val typeId = typeId
    // "ignored" carries no part id; for other types a null partId yields UNKNOWN.
    if (typeId == "ignored") return SwSpecificationType.IGNORED
    if (partId == null || typeId == null) {
      return SwSpecificationType.UNKNOWN
    }

    // Unrecognized ids decode to UNKNOWN, which getSpecificationType returns exactly as if no
    // entry existed.
    return when (typeId) {
      "openapi30" -> SwSpecificationType.Openapi3SecondarySpecificationPart(partId)
      "openapi31" -> SwSpecificationType.Openapi31SecondarySpecificationPart(partId)
      "swagger2" -> SwSpecificationType.Swagger2SecondarySpecificationPart(partId)
      "ignored" -> SwSpecificationType.IGNORED
      else -> SwSpecificationType.UNKNOWN
    }
  }
}
