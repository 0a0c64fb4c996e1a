// Stand-in for the Kotlin plug-in's KtValueArgument: an argument of a call.
package org.jetbrains.kotlin.psi;

public interface KtValueArgument extends KtElement {
}
