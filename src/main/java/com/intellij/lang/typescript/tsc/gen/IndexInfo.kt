/*
 * Mutable index signature data: key type, its type, readonly flag and declaration.
 */
package com.intellij.lang.typescript.tsc.gen

interface IndexInfo
{
   var keyType: Type
   var type: Type
   var isReadonly: Boolean
   var declaration: Any?       // SignatureDeclaration
}
