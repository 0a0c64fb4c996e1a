// Stand-in for the PHP plug-in's FunctionReference: a call of a PHP function.
package com.jetbrains.php.lang.psi.elements;

public interface FunctionReference extends PhpReference {
}
