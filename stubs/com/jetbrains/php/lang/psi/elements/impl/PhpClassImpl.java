// Stand-in for the PHP plug-in's PhpClassImpl: the tree element of a PHP class.
package com.jetbrains.php.lang.psi.elements.impl;

import com.jetbrains.php.lang.psi.elements.PhpClass;

public abstract class PhpClassImpl implements PhpClass {
}
