package com.intellij.lang.javascript.linter;

import com.intellij.javascript.nodejs.util.NodePackageRef;

/**
 * The linter package chosen as "autodetect": no one package, but the one found for each linted
 * file. It is told apart by identity.
 */
public final class AutodetectLinterPackage extends NodePackageRef {
  public static final AutodetectLinterPackage INSTANCE = new AutodetectLinterPackage();

  private AutodetectLinterPackage() {
    super(null, "autodetect");
  }
}
