// Stand-in for the PHP plug-in's PhpDocVariable: a variable named in a PHPDoc tag (such as @var or @param).
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

public interface PhpDocVariable extends PhpNamedElement {
}
