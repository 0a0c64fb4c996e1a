// Stand-in for the PHP plug-in's Statement: a PHP statement.
package com.jetbrains.php.lang.psi.elements;

public interface Statement extends PhpPsiElement {
}
