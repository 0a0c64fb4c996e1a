/*
 * Pairs each Go method declaration it receives with the name of the captured type spec; that name
 * may be null.
 */
package com.intellij.ml.llm.go.context

import com.goide.psi.GoMethodDeclaration
import com.goide.psi.GoTypeSpec

internal class GoCodeDependencyCollectorCollectLongTypeMethodsClosure2x1x1(private val type: GoTypeSpec) : (GoMethodDeclaration) -> Pair<GoMethodDeclaration, String?> {
  override fun invoke(it: GoMethodDeclaration): Pair<GoMethodDeclaration, String?> = it to type.name
}
