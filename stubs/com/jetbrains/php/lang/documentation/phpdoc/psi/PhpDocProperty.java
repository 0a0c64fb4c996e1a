// Stand-in for the PHP plug-in's PhpDocProperty: a field declared by a @property tag of a class's PHPDoc.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.jetbrains.php.lang.psi.elements.Field;

public interface PhpDocProperty extends Field {
}
