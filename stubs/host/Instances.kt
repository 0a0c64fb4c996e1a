// Stand-in for the host's instance creation: picks the constructor a registered class declares
// ((), (Project), (CoroutineScope), (Project, CoroutineScope)) or a Kotlin object's INSTANCE, and fills extension beans.
package host

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

object Instances {
  @JvmStatic
  fun create(cls: Class<*>, project: Project?, scope: CoroutineScope?): Any {
    val instanceField = runCatching { cls.getDeclaredField("INSTANCE") }.getOrNull()
    if (instanceField != null && Modifier.isStatic(instanceField.modifiers) && instanceField.type == cls) {
      instanceField.isAccessible = true
      return instanceField.get(null)
    }
    if (cls.isInterface || Modifier.isAbstract(cls.modifiers)) throw InstantiationException("${cls.name} is abstract")
    val constructors = cls.declaredConstructors
    fun find(vararg types: Class<*>): Constructor<*>? = constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(*types)) }
    val args: Array<Any?>
    val constructor: Constructor<*>
    val projectScope = find(Project::class.java, CoroutineScope::class.java)
    val projectOnly = find(Project::class.java)
    val scopeOnly = find(CoroutineScope::class.java)
    val none = find()
    when {
      projectScope != null && project != null -> { constructor = projectScope; args = arrayOf(project, scope ?: Scopes.newScope(cls)) }
      projectOnly != null && project != null -> { constructor = projectOnly; args = arrayOf(project) }
      scopeOnly != null -> { constructor = scopeOnly; args = arrayOf(scope ?: Scopes.newScope(cls)) }
      none != null -> { constructor = none; args = emptyArray() }
      projectOnly != null || projectScope != null -> throw NoSuchMethodException("${cls.name} needs a project")
      else -> throw NoSuchMethodException("no constructor (), (Project), (CoroutineScope) or (Project, CoroutineScope) in ${cls.name}")
    }
    constructor.isAccessible = true
    try {
      return constructor.newInstance(*args)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }

  /** An extension bean of [cls] with the descriptor's attributes set by field name (or by an @Attribute annotation's name). */
  @JvmStatic
  fun bean(cls: Class<*>, attributes: Map<String, String>): Any {
    val bean = create(cls, null, null)
    for ((name, value) in attributes) {
      val field = findField(cls, name) ?: continue
      field.isAccessible = true
      field.set(bean, convert(value, field.type))
    }
    return bean
  }

  private fun findField(cls: Class<*>, name: String): Field? {
    var c: Class<*>? = cls
    while (c != null && c != Any::class.java) {
      for (field in c.declaredFields) {
        if (Modifier.isStatic(field.modifiers)) continue
        // Any annotation with the simple name Attribute counts, whatever its package, and its
        // value() gives the attribute name; the platform's serializer reads only its own xmlb
        // Attribute annotation.
        val attributeName = field.annotations.firstOrNull { it.annotationClass.simpleName == "Attribute" }
          ?.let { a -> runCatching { a.annotationClass.java.getMethod("value").invoke(a) as String }.getOrNull() }
        if (attributeName == name || (attributeName.isNullOrEmpty() && field.name == name)) return field
      }
      c = c.superclass
    }
    return null
  }

  /**
   * Only Boolean, Int and Long fields are converted, and every other field type is handed the raw
   * string; the platform's serializer also converts other types, such as enums.
   */
  private fun convert(value: String, type: Class<*>): Any? = when (type) {
    Boolean::class.javaPrimitiveType, java.lang.Boolean::class.java -> value.toBoolean()
    Int::class.javaPrimitiveType, java.lang.Integer::class.java -> value.toInt()
    Long::class.javaPrimitiveType, java.lang.Long::class.java -> value.toLong()
    else -> value
  }

  @JvmStatic
  fun reason(e: Throwable): String {
    val cause = if (e is InvocationTargetException || e is ExceptionInInitializerError) (e.cause ?: e) else e
    return "${cause.javaClass.simpleName}: ${cause.message}"
  }
}
