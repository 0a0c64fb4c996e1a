// Stand-in for the Kotlin plug-in's KtParameter: a parameter of a function, constructor or lambda.
package org.jetbrains.kotlin.psi;

public interface KtParameter extends KtCallableDeclaration {
  boolean hasValOrVar();
}
