// Stand-in for the C/C++ plug-in's OCType: a C/C++ type.
package com.jetbrains.cidr.lang.types;

import org.jetbrains.annotations.NotNull;

public abstract class OCType {
  public abstract @NotNull String getName();
}
