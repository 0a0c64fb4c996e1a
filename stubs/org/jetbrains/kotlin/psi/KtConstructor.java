// Stand-in for the Kotlin plug-in's KtConstructor: a primary or secondary constructor.
package org.jetbrains.kotlin.psi;

public interface KtConstructor<T extends KtConstructor<T>> extends KtFunction {
}
