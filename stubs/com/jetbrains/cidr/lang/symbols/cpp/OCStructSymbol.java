// Stand-in for the C/C++ plug-in's OCStructSymbol: the symbol of a struct or class with its base classes.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface OCStructSymbol extends OCSymbolWithQualifiedName {
  @NotNull List<OCStructSymbol> getBaseCppClasses(@Nullable PsiElement context);
}
