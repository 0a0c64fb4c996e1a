/*
 * Implements ConditionalType by reading each value from getData() by its TypeObjectProperty key on
 * every access, with no caching. Root, checkType and extendsType use non-null casts, so reading
 * one throws when its entry is missing, null or of another type. The resolved types come back null
 * when absent, and both mappers are returned as stored, without any cast.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class ConditionalTypeImpl (data: EnumMap<TypeObjectProperty, Any?>) : InstantiableTypeBase(data), ConditionalType
{
   override val checkType: Type
   get() = getData()[TypeObjectProperty.checkType] as Type
   override val combinedMapper: Any?
   get() = getData()[TypeObjectProperty.combinedMapper]
   override val extendsType: Type
   get() = getData()[TypeObjectProperty.extendsType] as Type
   override val mapper: Any?
   get() = getData()[TypeObjectProperty.mapper]
   override val resolvedDefaultConstraint: Type?
   get() = getData()[TypeObjectProperty.resolvedDefaultConstraint] as Type?
   override val resolvedFalseType: Type?
   get() = getData()[TypeObjectProperty.resolvedFalseType] as Type?
   override val resolvedInferredTrueType: Type?
   get() = getData()[TypeObjectProperty.resolvedInferredTrueType] as Type?
   override val resolvedTrueType: Type?
   get() = getData()[TypeObjectProperty.resolvedTrueType] as Type?
   override val root: ConditionalRoot
   get() = getData()[TypeObjectProperty.root] as ConditionalRoot

}
