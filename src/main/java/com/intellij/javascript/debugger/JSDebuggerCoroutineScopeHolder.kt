/*
 * A project-level service that holds the coroutine scope the platform injects into it. The
 * companion object exposes that scope, or a child of it, for a given project.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.util.childScope
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
internal class JSDebuggerCoroutineScopeHolder(private val coroutineScope: CoroutineScope) {
  companion object {
    fun createChildScope(project: Project): CoroutineScope {
      // A child scope is cancelled along with its parent, while cancelling the child leaves the
      // parent and its other children running.
      return scope(project).childScope()
    }

    fun scope(project: Project): CoroutineScope {
      // Fails with an error naming the class loader when the service cannot be obtained for the
      // project.
      return project.getService(JSDebuggerCoroutineScopeHolder::class.java)?.coroutineScope
             ?: error("Cannot find service ${JSDebuggerCoroutineScopeHolder::class.java.name} in $project (classloader=${JSDebuggerCoroutineScopeHolder::class.java.classLoader})")
    }
  }
}
