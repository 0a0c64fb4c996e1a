/*
 * Package-manager names plus checks that sort a NodePackageRef into the "project" sentinel,
 * yarn-alike or pnpm. Each check looks at the ref's constant package when it has one, and at its
 * reference name otherwise.
 */
package com.intellij.javascript.nodejs.npm;

import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.javascript.nodejs.util.NodePackageRef;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names of the Node.js package managers (npm, yarn, pnpm) and checks on package refs to them.
 */
public final class NpmUtil {
  public static final @NonNls String NPM_PACKAGE_NAME = "npm";
  public static final @NonNls String YARN_PACKAGE_NAME = "yarn";
  /**
   * The Yarn Berry CLI package counts as yarn everywhere yarn-alike checks are used.
   */
  public static final @NonNls String YARN_BERRY_PACKAGE_NAME = "@yarnpkg/cli-dist";
  public static final @NonNls String PNPM_PACKAGE_NAME = "pnpm";

  /**
   * The package managers a run configuration may name.
   */
  public static final NodePackageDescriptor DESCRIPTOR =
    new NodePackageDescriptor(List.of(NPM_PACKAGE_NAME, YARN_PACKAGE_NAME, PNPM_PACKAGE_NAME));

  /**
   * The reference name of "the package manager the project uses".
   */
  private static final @NonNls String PROJECT_PACKAGE_MANAGER_REFERENCE_NAME = "project";

  private NpmUtil() {
  }

  public static @NotNull NodePackageRef createProjectPackageManagerPackageRef() {
    // This sentinel ref is NpmManager's default; NpmManager resolves it through the project's lock
    // files.
    return NodePackageRef.create(PROJECT_PACKAGE_MANAGER_REFERENCE_NAME);
  }

  public static boolean isProjectPackageManagerPackageRef(@NotNull NodePackageRef ref) {
    // Only the reference name is compared.
    return PROJECT_PACKAGE_MANAGER_REFERENCE_NAME.equals(ref.getReferenceName());
  }

  public static boolean isYarnAlikePackageRef(@NotNull NodePackageRef ref) {
    NodePackage constantPackage = ref.getConstantPackage();
    // Both "yarn" and "@yarnpkg/cli-dist" match, whether taken from the package's name or from the
    // ref's name.
    return constantPackage != null ? isYarnAlikePackage(constantPackage) : isYarnAlikePackageName(ref.getReferenceName());
  }

  public static boolean isPnpmPackageRef(@NotNull NodePackageRef ref) {
    NodePackage constantPackage = ref.getConstantPackage();
    // Unlike yarn, only the exact name "pnpm" matches.
    return constantPackage != null ? isPnpmPackage(constantPackage) : PNPM_PACKAGE_NAME.equals(ref.getReferenceName());
  }

  public static boolean isYarnAlikePackage(@Nullable NodePackage pkg) {
    // A null package is never yarn-alike.
    return pkg != null && isYarnAlikePackageName(pkg.getName());
  }

  public static boolean isPnpmPackage(@Nullable NodePackage pkg) {
    return pkg != null && PNPM_PACKAGE_NAME.equals(pkg.getName());
  }

  private static boolean isYarnAlikePackageName(@Nullable String name) {
    // The constants sit on the left of equals, so a null name gives false.
    return YARN_PACKAGE_NAME.equals(name) || YARN_BERRY_PACKAGE_NAME.equals(name);
  }
}
