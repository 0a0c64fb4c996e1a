/*
 * Type reference whose node is narrowed to TypeNode, plus optional instantiations.
 */
package com.intellij.lang.typescript.tsc.gen

interface DeferredTypeReference :TypeReference
{
   override val node: TypeNode
   override val mapper: Any?
   val instantiations: Map<String, Type>?
}
