// Stand-in for the host platform's WrapType: when a block is wrapped, read from the code-style settings' wrap constants.
package com.intellij.formatting;

import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.Nullable;

public enum WrapType {
  NONE, NORMAL, ALWAYS, CHOP_DOWN_IF_LONG;

  public static @Nullable WrapType byLegacyRepresentation(int value) {
    return switch (value) {
      case CommonCodeStyleSettings.DO_NOT_WRAP -> NONE;
      case CommonCodeStyleSettings.WRAP_AS_NEEDED -> NORMAL;
      case CommonCodeStyleSettings.WRAP_ALWAYS -> ALWAYS;
      case CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM -> CHOP_DOWN_IF_LONG;
      default -> null;
    };
  }
}
