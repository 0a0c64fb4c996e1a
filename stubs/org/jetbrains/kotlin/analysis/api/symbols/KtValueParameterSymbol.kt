// Stand-in for the Kotlin analysis API's KtValueParameterSymbol: a parameter of a function or lambda.
package org.jetbrains.kotlin.analysis.api.symbols

interface KtValueParameterSymbol : KtCallableSymbol
