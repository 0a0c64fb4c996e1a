/*
 * Adds union-only cached data, each nullable because it may be absent.
 */
package com.intellij.lang.typescript.tsc.gen

// Union (T | U)
interface UnionType : UnionOrIntersectionType {
    val resolvedReducedType: Type?
    val regularType: UnionType?
    val origin: Type?
    val keyPropertyName: String?
    val constituentMap: Map<Int, Type>?
}
