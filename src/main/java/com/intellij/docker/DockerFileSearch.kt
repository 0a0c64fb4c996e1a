package com.intellij.docker

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.concurrency.CancellablePromise

/**
 * Finds the Dockerfiles of a project (an application service).
 */
abstract class DockerFileSearch {
  /** The project's Dockerfiles as known now; empty while they can't be looked up. */
  abstract fun getDockerFiles(project: Project): Collection<VirtualFile>

  /** The project's Dockerfiles, once they can be looked up. */
  abstract fun promiseDockerFiles(project: Project): CancellablePromise<Collection<VirtualFile>>
}
