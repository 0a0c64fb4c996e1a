// Stand-in for the Kotlin analysis API's KtType: a type as the analysis sees it.
package org.jetbrains.kotlin.analysis.api.types

abstract class KtType
