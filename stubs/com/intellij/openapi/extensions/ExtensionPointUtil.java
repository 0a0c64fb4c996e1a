// Stand-in for the host platform's ExtensionPointUtil: values derived from extensions, dropped when the extensions change.
package com.intellij.openapi.extensions;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.ClearableLazyValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExtensionPointUtil {
  private ExtensionPointUtil() {
  }

  public static <V extends ClearableLazyValue<?>> @NotNull V dropLazyValueOnChange(@NotNull V lazyValue,
                                                                                 @NotNull ExtensionPointName<?> extensionPointName,
                                                                                 @Nullable Disposable parentDisposable) {
    extensionPointName.addChangeListener(lazyValue::drop, parentDisposable);
    return lazyValue;
  }

  /** Disposed when the extension is removed from the point; extensions here are never removed. */
  public static <T> @NotNull Disposable createExtensionDisposable(@NotNull T extensionObject,
                                                                  @NotNull ExtensionPointName<T> extensionPointName) {
    return com.intellij.openapi.util.Disposer.newDisposable(extensionPointName.getName());
  }
}
