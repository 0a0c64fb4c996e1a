/*
 * One class implements IndexType, IndexedAccessType, StringMappingType and TypeParameter, so a
 * single instance can be viewed as any of these kinds; which getters are usable depends on which
 * keys the map holds. Each getter reads getData() by its TypeObjectProperty key, and default reads
 * the default_ key. type, objectType, indexType and stringsOnly use non-null casts and throw when
 * their entry is missing.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class InstantiableTypeImpl (data: EnumMap<TypeObjectProperty, Any?>) : InstantiableTypeBase(data), IndexType, IndexedAccessType, InstantiableType, StringMappingType, TypeParameter
{
   // The !! makes this throw NullPointerException when the entry is missing or null; otherwise the
   // value is returned without a cast.
   override val accessFlags: Any
   get() = getData()[TypeObjectProperty.accessFlags]!!
   override val constraint: Type?
   get() = getData()[TypeObjectProperty.constraint] as Type?
   override val default: Type?
   get() = getData()[TypeObjectProperty.default_] as Type?
   override val indexType: Type
   get() = getData()[TypeObjectProperty.indexType] as Type
   override val isThisType: Boolean?
   get() = getData()[TypeObjectProperty.isThisType] as Boolean?
   override val mapper: Any?
   get() = getData()[TypeObjectProperty.mapper]
   override val objectType: Type
   get() = getData()[TypeObjectProperty.objectType] as Type
   override val resolvedDefaultType: Type?
   get() = getData()[TypeObjectProperty.resolvedDefaultType] as Type?
   override val simplifiedForReading: Type?
   get() = getData()[TypeObjectProperty.simplifiedForReading] as Type?
   override val simplifiedForWriting: Type?
   get() = getData()[TypeObjectProperty.simplifiedForWriting] as Type?
   override val stringsOnly: Boolean
   get() = getData()[TypeObjectProperty.stringsOnly] as Boolean
   override val symbol: Symbol?
   get() = getData()[TypeObjectProperty.symbol] as Symbol?
   override val target: TypeParameter?
   get() = getData()[TypeObjectProperty.target] as TypeParameter?
   override val type: Type
   get() = getData()[TypeObjectProperty.type] as Type

}
