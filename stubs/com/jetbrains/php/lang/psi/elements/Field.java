// Stand-in for the PHP plug-in's Field: a field or constant of a PHP class.
package com.jetbrains.php.lang.psi.elements;

public interface Field extends PhpClassMember {
}
