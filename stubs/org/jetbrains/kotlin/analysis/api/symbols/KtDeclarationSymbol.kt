// Stand-in for the Kotlin analysis API's KtDeclarationSymbol: the symbol of a declaration.
package org.jetbrains.kotlin.analysis.api.symbols

interface KtDeclarationSymbol : KtSymbol
