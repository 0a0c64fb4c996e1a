// Stand-in for the Kotlin analysis API's KtTypeRendererForSource: type renderers for source code.
package org.jetbrains.kotlin.analysis.api.renderer.types.impl

import org.jetbrains.kotlin.analysis.api.renderer.types.KtTypeRenderer

object KtTypeRendererForSource {
  val WITH_SHORT_NAMES: KtTypeRenderer = KtTypeRenderer()
}
