/*
 * Interface type and type reference with string-keyed instantiations and optional variances.
 */
package com.intellij.lang.typescript.tsc.gen

interface GenericType : InterfaceType, TypeReference
{
   val instantiations: Map<String, TypeReference>
   val variances: MutableList<Any>?
}
