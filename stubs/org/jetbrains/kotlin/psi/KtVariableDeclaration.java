// Stand-in for the Kotlin plug-in's KtVariableDeclaration: a property or local variable declaration.
package org.jetbrains.kotlin.psi;

public interface KtVariableDeclaration extends KtCallableDeclaration {
}
