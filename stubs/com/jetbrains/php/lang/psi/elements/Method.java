// Stand-in for the PHP plug-in's Method: a function declared in a PHP class.
package com.jetbrains.php.lang.psi.elements;

public interface Method extends Function, PhpClassMember {
}
