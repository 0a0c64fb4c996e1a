// Stand-in for the Kotlin analysis API's KtErrorType: a type that could not be resolved.
package org.jetbrains.kotlin.analysis.api.types

class KtErrorType(val errorMessage: String) : KtType()
