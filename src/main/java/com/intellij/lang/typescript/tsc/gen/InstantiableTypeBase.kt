/*
 * Base class that reads the three resolved fields of InstantiableType from getData() on every
 * access. Each returns null when its entry is absent and throws if the stored value has a
 * different type.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

open class InstantiableTypeBase (data: EnumMap<TypeObjectProperty, Any?>) : TypeBase(data), InstantiableType
{
   override val resolvedBaseConstraint: Type?
   get() = getData()[TypeObjectProperty.resolvedBaseConstraint] as Type?
   override val resolvedIndexType: IndexType?
   get() = getData()[TypeObjectProperty.resolvedIndexType] as IndexType?
   override val resolvedStringIndexType: IndexType?
   get() = getData()[TypeObjectProperty.resolvedStringIndexType] as IndexType?

}
