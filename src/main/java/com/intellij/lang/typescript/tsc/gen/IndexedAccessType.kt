/*
 * Instantiable type built from object and index types, with access flags and optional constraint
 * and simplified forms.
 */
package com.intellij.lang.typescript.tsc.gen

interface IndexedAccessType : InstantiableType
{
   val objectType: Type
   val indexType: Type
   val accessFlags: Any  //: AccessFlags
   val constraint: Type?
   val simplifiedForReading: Type?
   val simplifiedForWriting: Type?
}
