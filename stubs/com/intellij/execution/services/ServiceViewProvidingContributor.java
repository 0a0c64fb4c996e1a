// Stand-in for the Services view's ServiceViewProvidingContributor: a contributor that is itself a node and stands for a service.
package com.intellij.execution.services;

import org.jetbrains.annotations.NotNull;

public interface ServiceViewProvidingContributor<T, S> extends ServiceViewContributor<T> {
  @NotNull S asService();
}
