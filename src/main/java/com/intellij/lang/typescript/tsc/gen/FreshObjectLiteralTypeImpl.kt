/*
 * Reads regularType from getData(); the non-null cast throws when the entry is missing or is not a
 * ResolvedType.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class FreshObjectLiteralTypeImpl (data: EnumMap<TypeObjectProperty, Any?>) : ResolvedTypeBase(data), FreshObjectLiteralType
{
   override val regularType: ResolvedType
   get() = getData()[TypeObjectProperty.regularType] as ResolvedType

}
