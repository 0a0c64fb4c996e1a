/*
 * Interface type with declared properties, call signatures, construct signatures and index infos,
 * each held as a mutable list.
 */
package com.intellij.lang.typescript.tsc.gen

interface InterfaceTypeWithDeclaredMembers : InterfaceType
{
   val declaredProperties: MutableList<Symbol>
   val declaredCallSignatures: MutableList<Signature>
   val declaredConstructSignatures: MutableList<Signature>
   val declaredIndexInfos: MutableList<IndexInfo>
}
