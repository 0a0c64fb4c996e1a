// Stand-in for the Java plug-in's PsiField: a field of a Java class.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

public interface PsiField extends PsiNameIdentifierOwner, PsiDocCommentOwner, PsiMember, PsiVariable {

  @Nullable PsiExpression getInitializer();
}
