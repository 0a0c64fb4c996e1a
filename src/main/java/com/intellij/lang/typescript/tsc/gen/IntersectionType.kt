/*
 * An intersection type that also exposes its resolved apparent type, which is never null.
 */
package com.intellij.lang.typescript.tsc.gen

interface IntersectionType
  : UnionOrIntersectionType {
    val resolvedApparentType: Type
}
