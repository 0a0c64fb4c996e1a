/*
 * Type exposing an optional freshType and a non-null regularType, both FreshableType.
 */
package com.intellij.lang.typescript.tsc.gen

interface FreshableType : Type
{
   val freshType: FreshableType?
   val regularType: FreshableType
}
