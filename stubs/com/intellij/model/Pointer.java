// Stand-in for the host platform's Pointer: a reference that can be kept across read actions and dereferenced later (null once the target is gone).
package com.intellij.model;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface Pointer<T> {
  @Nullable T dereference();

  /**
   * A pointer that always dereferences to the given value.
   */
  static <T> @NotNull Pointer<T> hardPointer(@NotNull T value) {
    return () -> value;
  }

  /**
   * A pointer that dereferences the underlying one and maps its value; null while the underlying value is gone.
   */
  static <T, U> @NotNull Pointer<T> delegatingPointer(@NotNull Pointer<? extends U> underlyingPointer,
                                                      @NotNull Function<? super U, ? extends T> restoration) {
    return () -> {
      U value = underlyingPointer.dereference();
      return value == null ? null : restoration.apply(value);
    };
  }

  /**
   * A pointer to a range of a file, rebuilt by restoration while the file is valid.
   */
  static <T> @NotNull Pointer<T> fileRangePointer(@NotNull PsiFile file, @NotNull TextRange range,
                                                  @NotNull BiFunction<? super PsiFile, ? super TextRange, ? extends T> restoration) {
    return () -> file.isValid() ? restoration.apply(file, range) : null;
  }
}
