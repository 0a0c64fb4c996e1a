// Stand-in for the PHP plug-in's PhpUseList: a PHP use statement with its imported names.
package com.jetbrains.php.lang.psi.elements;

public interface PhpUseList extends PhpPsiElement {
  PhpUse[] getDeclarations();
}
