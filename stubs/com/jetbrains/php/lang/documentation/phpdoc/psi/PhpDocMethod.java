// Stand-in for the PHP plug-in's PhpDocMethod: a method declared by a @method tag of a class's PHPDoc.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.jetbrains.php.lang.psi.elements.Method;

public interface PhpDocMethod extends Method {
}
