// Stand-in for the PHP plug-in's PhpAttributesList: a #[...] group of PHP attributes.
package com.jetbrains.php.lang.psi.elements;

public interface PhpAttributesList extends PhpPsiElement {
}
