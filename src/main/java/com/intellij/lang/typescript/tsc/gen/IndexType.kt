/*
 * Instantiable type wrapping another type, with a required stringsOnly flag.
 */
package com.intellij.lang.typescript.tsc.gen

interface IndexType : InstantiableType
{
   val type: Type
   val stringsOnly: Boolean
}
