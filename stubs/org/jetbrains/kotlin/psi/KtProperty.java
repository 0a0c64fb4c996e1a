// Stand-in for the Kotlin plug-in's KtProperty: a val or var declaration.
package org.jetbrains.kotlin.psi;

public interface KtProperty extends KtVariableDeclaration, KtDeclarationWithInitializer {
}
