package com.intellij.lang.typescript.tsc.gen

/**
 * Plain Int constants numbered 0 to 6 with no gaps; the number, not the name, is the value.
 */
object EmitHintValues {
  val SourceFile = 0

  /**
   * Emitting an `Expression` AST Node.
   */
  val Expression = 1

  /**
   * Identifiers will be emitted as if they are in an IdentifierName context.
   */
  val IdentifierName = 2

  /**
   * Emitting the `TypeParameter` for a `MappedTypeNode`.
   */
  val MappedTypeParameter = 3

  /**
   * Emitting an otherwise unspecified node.
   */
  val Unspecified = 4

  /**
   * Emitting an `EmbeddedStatement`.
   */
  val EmbeddedStatement = 5

  /**
   * Emitting a JSX attribute value.
   */
  val JsxAttributeValue = 6
}
