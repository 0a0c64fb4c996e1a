// Stand-in for the host platform's InvokerSupplier: a model that says on which invoker it is to be used.
package com.intellij.util.concurrency;

import org.jetbrains.annotations.NotNull;

public interface InvokerSupplier {
  @NotNull Invoker getInvoker();
}
