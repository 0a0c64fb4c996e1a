// Stand-in for the PHP plug-in's Parameter: a parameter of a PHP function.
package com.jetbrains.php.lang.psi.elements;

public interface Parameter extends PhpNamedElement {
}
