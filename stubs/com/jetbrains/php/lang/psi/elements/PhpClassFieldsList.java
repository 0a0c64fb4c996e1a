// Stand-in for the PHP plug-in's PhpClassFieldsList: one field or constant declaration of a PHP class, which may declare several.
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface PhpClassFieldsList extends PhpPsiElement {
  @NotNull List<Field> getFields();
}
