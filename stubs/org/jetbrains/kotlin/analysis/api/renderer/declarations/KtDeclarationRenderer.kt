// Stand-in for the Kotlin analysis API's KtDeclarationRenderer: how a declaration is written out.
package org.jetbrains.kotlin.analysis.api.renderer.declarations

class KtDeclarationRenderer
