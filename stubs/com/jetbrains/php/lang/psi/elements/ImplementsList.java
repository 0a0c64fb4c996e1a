// Stand-in for the PHP plug-in's ImplementsList: the implements clause of a PHP class.
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface ImplementsList extends PhpPsiElement {
  @NotNull List<ClassReference> getReferenceElements();
}
