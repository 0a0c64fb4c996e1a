// Stand-in for the Kotlin plug-in's KtPrimaryConstructor: the constructor declared in a Kotlin class header.
package org.jetbrains.kotlin.psi;

public interface KtPrimaryConstructor extends KtFunction, KtConstructor<KtPrimaryConstructor> {
}
