// Stand-in for the PHP plug-in's PhpUse: one imported name of a PHP use statement.
package com.jetbrains.php.lang.psi.elements;

public interface PhpUse extends PhpNamedElement {
}
