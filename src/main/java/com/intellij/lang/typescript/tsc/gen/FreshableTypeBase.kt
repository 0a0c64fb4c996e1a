/*
 * Reads freshType and regularType from getData(). freshType is null when absent, but a missing
 * regularType throws on access.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

open class FreshableTypeBase (data: EnumMap<TypeObjectProperty, Any?>) : TypeBase(data), FreshableType
{
   override val freshType: FreshableType?
   get() = getData()[TypeObjectProperty.freshType] as FreshableType?
   override val regularType: FreshableType
   get() = getData()[TypeObjectProperty.regularType] as FreshableType

}
