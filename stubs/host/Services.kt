// Stand-in for the host's service container: a service declared in a descriptor or marked @Service is created once,
// on first request, with the constructor its class declares.
package host

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope

class Services(private val owner: ComponentManager, private val project: Project?) {
  private val instances = LinkedHashMap<Class<*>, Any>()
  private val scopes = ArrayList<CoroutineScope>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getService(serviceClass: Class<T>, create: Boolean): T? {
    synchronized(this) {
      instances[serviceClass]?.let { return it as T }
    }
    val decl = Registry.service(serviceClass.name, project != null)
    val implementation: Class<*> = when {
      decl != null -> try {
        Class.forName(decl.implementationName, true, serviceClass.classLoader)
      }
      catch (e: Throwable) {
        Registry.failed(decl.implementationName, Instances.reason(e))
        return null
      }
      isLightService(serviceClass) -> serviceClass
      // a project asked for an application-level service: the application holds it
      project != null -> return if (create) ApplicationManager.getApplication().getService(serviceClass)
                                else ApplicationManager.getApplication().getServiceIfCreated(serviceClass)
      else -> return null
    }
    if (!create) return null
    synchronized(this) {
      instances[serviceClass]?.let { return it as T }
      val scope = Scopes.newScope(implementation)
      val instance = Instances.create(implementation, project, scope)
      scopes.add(scope)
      instances[serviceClass] = instance
      return instance as T
    }
  }

  private fun isLightService(serviceClass: Class<*>): Boolean {
    val annotation = serviceClass.getAnnotation(Service::class.java) ?: return false
    val levels = annotation.value.toList().ifEmpty { listOf(Service.Level.APP) }
    return if (project != null) Service.Level.PROJECT in levels else Service.Level.APP in levels
  }

  /** Creates a declared service now (as the launcher does to check that it loads). */
  fun <T> create(serviceClass: Class<T>): T? = getService(serviceClass, true)

  fun disposeAll() {
    val created: List<Any>
    val cancelled: List<CoroutineScope>
    synchronized(this) {
      created = instances.values.toList().reversed()
      instances.clear()
      cancelled = scopes.toList()
      scopes.clear()
    }
    for (instance in created) if (instance is Disposable) Disposer.dispose(instance)
    cancelled.forEach { Scopes.cancel(it) }
  }
}
