// Stand-in for the PHP plug-in's PhpReturnType: the return type written after a PHP function's parameters.
package com.jetbrains.php.lang.psi.elements;

public interface PhpReturnType extends PhpTypeDeclaration {
}
