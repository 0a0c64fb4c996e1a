/*
 * Combines the hash codes of collections, type members and parameter decorators with the same
 * order-sensitive multiply-by-31 fold, and hashes a type that may be null.
 */
package com.intellij.lang.javascript.ecmascript6.types;

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeHashCodeUtil {
  public static int getHashCode(@NotNull Collection<?> objects) {
    final int prime = 31;
    int result = 1;
    for (Object o : objects) {
      // Null counts as 0 and each step multiplies by 31, so [a, b] gives 961 + 31*hash(a) +
      // hash(b), and swapping the elements changes the result.
      result = prime * result + (o == null ? 0 : o.hashCode());
    }
    return result;
  }

  public static int getMembersHashCode(@NotNull Collection<? extends JSRecordType.TypeMember> objects) {
    final int prime = 31;
    int result = 1;
    for (JSRecordType.TypeMember o : objects) {
      // Same fold, but uses each member's own member hash instead of hashCode.
      result = prime * result + (o == null ? 0 : o.getMemberHashCode());
    }
    return result;
  }

  public static int getHashCodeForDecorators(@NotNull Collection<? extends JSParameterTypeDecorator> decorators) {
    final int prime = 31;
    int result = 1;
    for (JSParameterTypeDecorator o : decorators) {
      result = prime * result + (o == null ? 0 : o.getDecoratorHashCode());
    }
    return result;
  }

  public static int getHashCodeSafe(@Nullable JSType type) {
    // A null type hashes to the hash of a fixed string constant rather than to 0.
    return type == null ? "$null$".hashCode() : type.hashCode();
  }
}
