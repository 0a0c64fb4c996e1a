/*
 * Maps JSON property names to the enum constants of P and creates the typed object from the filled
 * map. Constant names are used as JSON names, except NAME, which matches name.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap
import kotlin.reflect.KClass

abstract class TscObjectFactory<P>(
  val propertyClass: KClass<P>,
)
  where P : Enum<P>, P : TscObjectProperty {

  private val nameToProperty: Map<String, P> = propertyClass.java.enumConstants.associateBy { getTscPropertyName(it.name) }

  abstract fun createObject(data: EnumMap<P, Any?>): TscObject<P>

  fun getEnumPropertyByName(propertyName: String): P? {
    return nameToProperty[propertyName]
  }

  private fun getTscPropertyName(name: String): String {
    return when (name) {
      "NAME" -> "name"
      else -> name
    }
  }
}
