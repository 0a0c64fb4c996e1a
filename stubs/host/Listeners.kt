// Stand-in for the host's declared listeners: <applicationListeners>/<projectListeners> entries, created once per
// application or project the first time their topic is published.
package host

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

object Listeners {
  private val created = ConcurrentHashMap<Any, MutableMap<ListenerDecl, Any>>()
  private val applicationKey = Any()

  @JvmStatic
  fun declared(project: Project?, listenerClass: Class<*>): List<Any> {
    Registry.ensureLoaded()
    val decls = Registry.listeners.filter { it.topic == listenerClass.name && it.project == (project != null) }
    if (decls.isEmpty()) return emptyList()
    val instances = created.computeIfAbsent(project ?: applicationKey) { ConcurrentHashMap() }
    return decls.mapNotNull { decl ->
      instances[decl] ?: synchronized(instances) {
        instances[decl] ?: create(decl, project)?.also { instances[decl] = it }
      }
    }
  }

  /** Creates the listener of [decl] (constructor () or (Project)); reports it when it can't be loaded or created. */
  @JvmStatic
  fun create(decl: ListenerDecl, project: Project?): Any? =
    try {
      Instances.create(Registry.loadClass(decl.className), project, null)
    }
    catch (e: Throwable) {
      Registry.failed(decl.className, Instances.reason(e))
      null
    }

  /** Creates every declared listener of the application (project == null) or of [project] now; returns how many were made. */
  @JvmStatic
  fun createAll(project: Project?): Int {
    Registry.ensureLoaded()
    val instances = created.computeIfAbsent(project ?: applicationKey) { ConcurrentHashMap() }
    var count = 0
    for (decl in Registry.listeners.filter { it.project == (project != null) }) {
      try {
        Registry.loadClass(decl.topic)
      }
      catch (e: Throwable) {
        Registry.failed(decl.topic, Instances.reason(e))
      }
      val instance = instances[decl] ?: synchronized(instances) { instances[decl] ?: create(decl, project)?.also { instances[decl] = it } }
      if (instance != null) count++
    }
    return count
  }

  @JvmStatic
  fun forget(project: Project) {
    created.remove(project)
  }
}
