// Stand-in for the C/C++ plug-in's OCStruct: a struct or class with its members.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface OCStruct extends OCStructLike {
  @NotNull List<PsiElement> getMembers();
}
