// Stand-in for the Java plug-in's PsiType: the type of a Java expression or declaration.
package com.intellij.psi;

public abstract class PsiType {
}
