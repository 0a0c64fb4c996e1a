/*
 * Returns the package unchanged, or null when it is null or its system-independent path nullizes,
 * with blanks counting when nullizeSpaces is set.
 */
package com.intellij.javascript.nodejs.packages

import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.util.text.nullize
import org.jetbrains.annotations.Contract

@Contract(pure = true)
fun NodePackage?.nullize(nullizeSpaces: Boolean = false): NodePackage? =
  this?.systemIndependentPath.nullize(nullizeSpaces)?.let { this }
