/*
 * Disables AI Assistant in a project while a file named ".noai" is in its base directory. A
 * project-level service checks for the file once when it is created and keeps the answer in a
 * state flow. It rechecks after file-system changes that touch a file of that name, and each new
 * value makes the allowed-level service recompute. getProjectLevel only reads the cached flow
 * value and never looks at the disk.
 */
package com.intellij.ml.llm.core

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * If a file named ".noai" is present in the root of the project, disables AI Assistant in this project.
 */
class ProjectFileKillSwitch : AIAssistantProjectKillSwitch {
  companion object {
    private const val FILE_NAME = ".noai"

    fun getFile(project: Project): VirtualFile? {
      // A project without a base path can never be switched off by the file.
      val basePath = project.basePath ?: return null
      // findFileByUrl gives null when the file system does not know the file, which doesFileExist
      // reads as absent.
      return VirtualFileManager.getInstance().findFileByUrl("file://$basePath/$FILE_NAME")
    }
  }

  override fun getProjectLevel(project: Project): AIAssistantKillSwitch.Level {
    val service = project.service<MyService>()
    return if (service.fileExists.value) AIAssistantKillSwitch.Level.ProjectFile else AIAssistantKillSwitch.Level.Allowed
  }

  @Service(Service.Level.PROJECT)
  private class MyService(val project: Project, cs: CoroutineScope) : Disposable.Default {
    /**
     * The starting value is set at construction, so the first level query already reflects the
     * file.
     */
    val fileExists = MutableStateFlow(doesFileExist())

    init {
      cs.launch {
        // A state flow hands over its current value first and then only real changes, so
        // updateLevel runs once at startup and once for each flip.
        fileExists.collect {
          project.service<AIAssistantAllowedLevelService>().updateLevel(null)
        }
      }

      // Passing the service as parent removes the listener when the service is disposed.
      VirtualFileManager.getInstance().addAsyncFileListener(object : AsyncFileListener {
        override fun prepareChange(events: List<VFileEvent>) = object : AsyncFileListener.ChangeApplier {
          override fun afterVfsChange() {
            // A match anywhere in the batch, in any directory, triggers a recheck, but the recheck
            // looks only at the base path.
            events.firstOrNull { it.file?.name == FILE_NAME } ?: return
            fileExists.value = doesFileExist()
          }
        }
      }, this)
    }

    fun doesFileExist(): Boolean = getFile(project) != null
  }
}
