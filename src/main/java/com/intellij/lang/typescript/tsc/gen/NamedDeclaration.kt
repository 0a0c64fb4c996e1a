/*
 * A declaration with an untyped, nullable name, which callers must check and cast before use.
 */
package com.intellij.lang.typescript.tsc.gen

interface NamedDeclaration
  : Declaration {
  val name: Any?
}
