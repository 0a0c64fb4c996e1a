// Stand-in for the C/C++ plug-in's OCMacroParameter: a parameter of a function-like macro.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface OCMacroParameter extends OCElement, PsiNameIdentifierOwner {
}
