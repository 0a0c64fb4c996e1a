/*
 * Resolved type that also exposes a required regularType of the same kind.
 */
package com.intellij.lang.typescript.tsc.gen

interface FreshObjectLiteralType : ResolvedType
{
   val regularType: ResolvedType
}
