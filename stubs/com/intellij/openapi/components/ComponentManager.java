// Stand-in for the host platform's ComponentManager: what Application and Project share (services, message bus, disposal).
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(@NotNull Class<T> serviceClass);

  @Nullable <T> T getServiceIfCreated(@NotNull Class<T> serviceClass);

  @NotNull MessageBus getMessageBus();

  boolean isDisposed();

  @NotNull Condition<?> getDisposed();

  /**
   * A new empty area each call; the platform keeps one per manager.
   */
  default @NotNull com.intellij.openapi.extensions.ExtensionsArea getExtensionArea() {
    return new com.intellij.openapi.extensions.ExtensionsArea() {
    };
  }
}
