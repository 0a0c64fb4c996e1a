// Stand-in for the host build model's JavaResourceRootType: the Java resource roots of a module.
package org.jetbrains.jps.model.java;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public final class JavaResourceRootType extends JpsModuleSourceRootType<Object> {
  public static final JavaResourceRootType RESOURCE = new JavaResourceRootType();

  private JavaResourceRootType() {
  }
}
