/*
 * Anonymous type that also carries a required node of unspecified type.
 */
package com.intellij.lang.typescript.tsc.gen

interface InstantiationExpressionType : AnonymousType
{
   val node: Any
}
