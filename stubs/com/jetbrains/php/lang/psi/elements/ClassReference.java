// Stand-in for the PHP plug-in's ClassReference: a reference to a PHP class.
package com.jetbrains.php.lang.psi.elements;

public interface ClassReference extends PhpReference {
}
