// Stand-in for the Python plug-in's PyClassLikeType: the type of a class.
package com.jetbrains.python.psi.types;

import org.jetbrains.annotations.Nullable;

public interface PyClassLikeType extends PyType {
  @Nullable String getClassQName();
}
