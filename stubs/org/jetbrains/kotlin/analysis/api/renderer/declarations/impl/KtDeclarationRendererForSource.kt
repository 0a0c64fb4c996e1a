// Stand-in for the Kotlin analysis API's KtDeclarationRendererForSource: declaration renderers for source code.
package org.jetbrains.kotlin.analysis.api.renderer.declarations.impl

import org.jetbrains.kotlin.analysis.api.renderer.declarations.KtDeclarationRenderer

object KtDeclarationRendererForSource {
  val WITH_SHORT_NAMES: KtDeclarationRenderer = KtDeclarationRenderer()
}
