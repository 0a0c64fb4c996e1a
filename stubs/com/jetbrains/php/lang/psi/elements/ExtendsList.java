// Stand-in for the PHP plug-in's ExtendsList: the extends clause of a PHP class or interface.
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface ExtendsList extends PhpPsiElement {
  @NotNull List<ClassReference> getReferenceElements();
}
