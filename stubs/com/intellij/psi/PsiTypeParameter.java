// Stand-in for the Java plug-in's PsiTypeParameter: a type parameter of a generic Java class or method.
package com.intellij.psi;

public interface PsiTypeParameter extends PsiClass {
}
