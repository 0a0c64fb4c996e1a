// Stand-in for the Kotlin plug-in's KtFunctionNotStubbed: a function that has no stub (a lambda's function literal).
package org.jetbrains.kotlin.psi;

public interface KtFunctionNotStubbed extends KtFunction {
}
