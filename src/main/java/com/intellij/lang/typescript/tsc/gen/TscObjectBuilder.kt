/*
 * Collects the properties of one deserialized object in an enum map. Then build creates the object
 * through the factory and, in place, replaces each nested builder with its built result, whether
 * it sits directly in the map or inside an array list.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class TscObjectBuilder<P>(val factory: TscObjectFactory<P>)
  where P : Enum<P>, P : TscObjectProperty {
  val data: EnumMap<P, Any?> = EnumMap(factory.propertyClass.java)
  private var createdObject: TscObject<P>? = null

  fun build(): Any {
    // A second call returns the first result without rebuilding.
    createdObject?.let { return it }
    // the object is remembered before nested builders are resolved, so cyclic references get the same instance
    val obj = factory.createObject(data)
    createdObject = obj

    for ((key, value) in data) {
      if (value is TscObjectBuilder<*>) {
        data[key] = value.build()
      }
      else if (value is ArrayList<*>) {
        val list = value as ArrayList<Any?>
        for (i in list.indices) {
          val valueElement = list[i]
          if (valueElement is TscObjectBuilder<*>) {
            list[i] = valueElement.build()
          }
        }
      }
    }
    return obj
  }
}
