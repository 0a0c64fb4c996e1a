/*
 * Combines the object-type and union-type contracts with untyped slots for iteration types, one
 * for each iterable, iterator and generator kind.
 */
package com.intellij.lang.typescript.tsc.gen

interface IterableOrIteratorType
  : ObjectType, UnionType {
  // All seven slots are Any?, so callers must handle null and cast.
  val iterationTypesOfGeneratorReturnType: Any?

  val iterationTypesOfAsyncGeneratorReturnType: Any?

  val iterationTypesOfIterable: Any?

  val iterationTypesOfIterator: Any?

  val iterationTypesOfAsyncIterable: Any?

  val iterationTypesOfAsyncIterator: Any?

  val iterationTypesOfIteratorResult: Any?
}
