/*
 * Anonymous object type exposing an optional target, untyped mapper and instantiations map.
 */
package com.intellij.lang.typescript.tsc.gen

interface AnonymousType : ObjectType {
  val target: AnonymousType?
  val mapper: Any?
  val instantiations: Map<String, Type>?
}
