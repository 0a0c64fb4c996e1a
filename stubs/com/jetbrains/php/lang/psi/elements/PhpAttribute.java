// Stand-in for the PHP plug-in's PhpAttribute: one PHP attribute, naming its class.
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.Nullable;

public interface PhpAttribute extends PhpPsiElement {
  @Nullable ClassReference getClassReference();
}
