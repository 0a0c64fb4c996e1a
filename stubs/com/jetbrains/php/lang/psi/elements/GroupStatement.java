// Stand-in for the PHP plug-in's GroupStatement: a braced block of PHP statements.
package com.jetbrains.php.lang.psi.elements;

public interface GroupStatement extends PhpPsiElement {
}
