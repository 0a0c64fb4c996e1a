/*
 * Shared root of a conditional type: its check and extends types, distributivity, infer and outer
 * type parameters, instantiations and alias.
 */
package com.intellij.lang.typescript.tsc.gen

interface ConditionalRoot {
  val node: Any
  val checkType: Type
  val extendsType: Type
  val isDistributive: Boolean
  val inferTypeParameters: List<TypeParameter>?
  val outerTypeParameters: List<TypeParameter>?
  val instantiations: Map<String, Type>?
  val aliasSymbol: Symbol?
  val aliasTypeArguments: List<Type>?
}
