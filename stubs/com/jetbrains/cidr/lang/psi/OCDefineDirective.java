// Stand-in for the C/C++ plug-in's OCDefineDirective: a #define directive, named after its macro.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface OCDefineDirective extends OCElement, PsiNameIdentifierOwner {
}
