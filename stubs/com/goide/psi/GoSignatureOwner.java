// Stand-in for the Go plug-in's GoSignatureOwner: an element with a signature (function, method, method spec).
package com.goide.psi;

import org.jetbrains.annotations.Nullable;

public interface GoSignatureOwner extends GoCompositeElement {
  @Nullable GoSignature getSignature();
}
