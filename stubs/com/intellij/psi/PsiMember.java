// Stand-in for the Java plug-in's PsiMember: a member of a Java class (method, field, inner class).
package com.intellij.psi;

public interface PsiMember extends PsiModifierListOwner {
  PsiMember[] EMPTY_ARRAY = new PsiMember[0];
}
