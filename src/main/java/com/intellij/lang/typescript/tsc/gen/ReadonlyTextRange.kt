/*
 * Declares a read-only text span as two Int offsets, pos and end.
 */
package com.intellij.lang.typescript.tsc.gen

interface ReadonlyTextRange {

    val pos: Int

    val end: Int

}
