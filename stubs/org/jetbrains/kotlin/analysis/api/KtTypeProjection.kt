// Stand-in for the Kotlin analysis API's KtTypeProjection: a type argument, a star projection having no type.
package org.jetbrains.kotlin.analysis.api

import org.jetbrains.kotlin.analysis.api.types.KtType

abstract class KtTypeProjection {
  abstract val type: KtType?
}
