// Stand-in for the PHP plug-in's PhpAttributesOwner: a PHP declaration that can carry attributes.
package com.jetbrains.php.lang.psi.elements;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface PhpAttributesOwner extends PhpPsiElement {
  @NotNull Collection<PhpAttribute> getAttributes();
}
