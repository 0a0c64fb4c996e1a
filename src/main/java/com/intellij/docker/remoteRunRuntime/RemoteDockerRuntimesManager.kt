/*
 * Caches one connection future per Docker cloud configuration, at application or project level, so
 * repeated requests share a single connect attempt.
 */
package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future

@Service(Service.Level.APP, Service.Level.PROJECT)
internal class RemoteDockerRuntimesManager(private val project: Project?, private val scope: CoroutineScope) : Disposable {
  /**
   * Application-level instances have no project, so the runtimes they create get a null project.
   */
  constructor(scope: CoroutineScope) : this(null, scope)

  private val myCache: MutableMap<DockerCloudConfiguration, Future<RemoteDockerRuntime>> = ConcurrentHashMap()
  fun createRuntime(config: DockerCloudConfiguration): Future<RemoteDockerRuntime> {
    // computeIfAbsent gives concurrent callers with an equal config the same future, and connect
    // runs only when no entry exists.
    return myCache.computeIfAbsent(config) {
      val future = RemoteDockerRuntime(it, project)
        .connect(scope)
      // a failed connection is dropped from the cache so the next call retries
      future.exceptionally {
        myCache.remove(config)
        null
      }
      future
    }
  }

  override fun dispose() {
    myCache.clear()
  }

  companion object {
    fun getInstance(project: Project?): RemoteDockerRuntimesManager {
      // A non-null project returns its project-level instance, and null falls back to the
      // application-level one.
      return project?.service<RemoteDockerRuntimesManager>() ?: service()
    }
  }
}
