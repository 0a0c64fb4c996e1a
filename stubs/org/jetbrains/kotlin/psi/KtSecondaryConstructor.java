// Stand-in for the Kotlin plug-in's KtSecondaryConstructor: a constructor declared in a class body.
package org.jetbrains.kotlin.psi;

public interface KtSecondaryConstructor extends KtFunction, KtConstructor<KtSecondaryConstructor> {
}
