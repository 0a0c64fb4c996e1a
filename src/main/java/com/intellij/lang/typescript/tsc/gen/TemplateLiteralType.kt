/*
 * Template literal type whose text and type lists are both declared non-null.
 */
package com.intellij.lang.typescript.tsc.gen

interface TemplateLiteralType : InstantiableType {
  val texts: List<String>
  val types: List<Type>
}
