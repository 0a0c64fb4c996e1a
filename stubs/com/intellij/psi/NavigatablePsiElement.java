// Stand-in for the host platform's NavigatablePsiElement: a tree element the editor can navigate to.
package com.intellij.psi;

import com.intellij.pom.Navigatable;

public interface NavigatablePsiElement extends PsiElement, Navigatable {
}
