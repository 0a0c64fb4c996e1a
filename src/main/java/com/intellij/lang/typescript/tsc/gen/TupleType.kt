/*
 * Tuple view of a generic type: element flags, lengths, rest and readonly state, and labels.
 */
package com.intellij.lang.typescript.tsc.gen

interface TupleType : GenericType {
  val elementFlags : List<Any?>
  val minLength : Int
  val fixedLength : Int
  val hasRestElement : Boolean
  val combinedFlags : Any
  val readonly : Boolean
  val labeledElementDeclarations : List<Node?>?
}
