// Stand-in for the CSS plug-in's factory of value descriptors (string value, any value) with occurrence bounds.
package com.intellij.psi.css.impl.util.scheme;

import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CssElementDescriptorFactory2 {
  private static final CssElementDescriptorFactory2 INSTANCE = new CssElementDescriptorFactory2();

  public static @NotNull CssElementDescriptorFactory2 getInstance() {
    return INSTANCE;
  }

  public @NotNull CssValueDescriptor createStringValueDescriptor(@Nullable String value, int minOccur, int maxOccur,
                                                                @Nullable CssValueDescriptor parent) {
    // This stub ignores the value and the parent and accepts any value; the CSS plug-in's
    // descriptor matches only the given string.
    return createAnyValueDescriptor(minOccur, maxOccur, parent);
  }

  public @NotNull CssValueDescriptor createAnyValueDescriptor(int minOccur, int maxOccur, @Nullable CssValueDescriptor parent) {
    return new CssValueDescriptor() {
      @Override
      public int getMinOccur() {
        return minOccur;
      }

      @Override
      public int getMaxOccur() {
        return maxOccur;
      }
    };
  }
}
