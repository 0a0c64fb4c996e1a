/*
 * Finds Dockerfiles in a project by querying the file-type index for DockerFileType within project
 * scope. Both entry points share one non-blocking read action: getDockerFiles runs it
 * synchronously, while promiseDockerFiles submits it to the application executor.
 */
package com.intellij.docker.dockerFile.search

import com.intellij.docker.DockerFileSearch
import com.intellij.docker.dockerFile.DockerFileType
import com.intellij.openapi.application.NonBlockingReadAction
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.AppExecutorUtil
import org.jetbrains.concurrency.CancellablePromise

class DockerFileSearchImpl : DockerFileSearch() {

  companion object {
    private fun listDockerFilesAction(project: Project): NonBlockingReadAction<Collection<VirtualFile>> =
      ReadAction
        .nonBlocking<Collection<VirtualFile>> {
          FileTypeIndex.getFiles(DockerFileType.DOCKER_FILE_TYPE,
                                 GlobalSearchScope.projectScope(project))
        }
        .inSmartMode(project)
  }

  override fun getDockerFiles(project: Project): Collection<VirtualFile> =
    if (DumbService.isDumb(project) || project.isDefault) emptyList() else listDockerFilesAction(project).executeSynchronously()

  override fun promiseDockerFiles(project: Project): CancellablePromise<Collection<VirtualFile>> =
    listDockerFilesAction(project).submit(AppExecutorUtil.getAppExecutorService())
}
