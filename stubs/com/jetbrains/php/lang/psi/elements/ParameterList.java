// Stand-in for the PHP plug-in's ParameterList: the parameter list of a PHP function.
package com.jetbrains.php.lang.psi.elements;

public interface ParameterList extends PhpPsiElement {
}
