// Stand-in for the PHP plug-in's PhpTypeDeclaration: a type written in PHP code.
package com.jetbrains.php.lang.psi.elements;

public interface PhpTypeDeclaration extends PhpPsiElement {
}
