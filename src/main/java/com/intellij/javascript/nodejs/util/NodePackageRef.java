package com.intellij.javascript.nodejs.util;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A stored reference to a Node.js package: either a constant package (a path) or a reference name
 * that is resolved later, such as "npm", "yarn" or the project's package manager.
 */
public class NodePackageRef {
  private final NodePackage myConstantPackage;
  private final String myReferenceName;

  protected NodePackageRef(@Nullable NodePackage constantPackage, @Nullable String referenceName) {
    myConstantPackage = constantPackage;
    myReferenceName = referenceName;
  }

  public static @NotNull NodePackageRef create(@NotNull NodePackage constantPackage) {
    return new NodePackageRef(constantPackage, null);
  }

  public static @NotNull NodePackageRef create(@NotNull String referenceName) {
    return new NodePackageRef(null, referenceName);
  }

  public @Nullable NodePackage getConstantPackage() {
    return myConstantPackage;
  }

  public @NonNls @Nullable String getReferenceName() {
    return myReferenceName;
  }

  public boolean isConstant() {
    return myConstantPackage != null;
  }

  /**
   * The text that stores this reference: the package path, or the reference name.
   */
  public @NotNull String getIdentifier() {
    return myConstantPackage != null ? myConstantPackage.getSystemIndependentPath() : Objects.requireNonNull(myReferenceName);
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o instanceof NodePackageRef ref
                        && Objects.equals(myConstantPackage, ref.myConstantPackage)
                        && Objects.equals(myReferenceName, ref.myReferenceName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myConstantPackage, myReferenceName);
  }

  @Override
  public String toString() {
    return getIdentifier();
  }
}
