// Stand-in for the Kotlin analysis API's KtTypeRenderer: how a type is written out.
package org.jetbrains.kotlin.analysis.api.renderer.types

class KtTypeRenderer
