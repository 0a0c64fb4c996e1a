// Stand-in for the Kotlin plug-in's KtNamedFunction: a Kotlin "fun" declaration.
package org.jetbrains.kotlin.psi;

public interface KtNamedFunction extends KtFunction {
}
