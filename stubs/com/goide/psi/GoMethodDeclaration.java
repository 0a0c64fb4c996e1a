// Stand-in for the Go plug-in's GoMethodDeclaration: a method declaration with its receiver.
package com.goide.psi;

import org.jetbrains.annotations.Nullable;

public interface GoMethodDeclaration extends GoFunctionOrMethodDeclaration {
  @Nullable GoTypeSpec resolveTypeSpec();

  @Nullable GoReceiver getReceiver();

  @Nullable GoType getReceiverType();
}
