// Stand-in for the Ruby plug-in's RType: an inferred Ruby type.
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import org.jetbrains.annotations.Nullable;

public interface RType {
  @Nullable String getPresentableName();
}
