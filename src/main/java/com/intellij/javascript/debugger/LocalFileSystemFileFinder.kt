/*
 * Maps a debugger URL to a project file; non-absolute paths give null. An absolute path is looked
 * up in the local file system and mapped to its symlinked copy in content when one exists. Failing
 * that, findByRelativePath tries suffixes of the path against module content roots.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootUtil
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import org.jetbrains.debugger.ScriptDebuggerUrls

open class LocalFileSystemFileFinder : DebuggableFileFinder {
  override fun findFile(url: Url, project: Project): VirtualFile? {
    val path = url.path
    if (!OSAgnosticPathUtil.isAbsolute(path)) {
      return null
    }

    var file = LocalFileSystem.getInstance().findFileByPath(path)
    if (file == null) {
      val projectBasePath = project.basePath
      if (projectBasePath != null && FileUtil.isAncestor(projectBasePath, path, true)) {
        // A refreshing lookup is attempted only for paths under the project base path; other
        // missing paths are not refreshed.
        file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path)
      }
    }

    file = file?.let {
      runReadAction { ProjectRootUtil.findSymlinkedFileInContent(project, it) }
    }

    return file ?: findByRelativePath(path, project)
  }

  override fun getRemoteUrls(file: VirtualFile) = listOf(ScriptDebuggerUrls.newLocalFileUrl(file.path))
}
