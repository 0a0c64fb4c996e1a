package com.intellij.javascript.nodejs.packages

/**
 * Checks of npm package names.
 */
object NodePackageUtil {
  // An optional @scope/ part, then lower-case URL-safe characters not starting with '.' or '_'.
  private val NPM_PACKAGE_NAME = Regex("^(?:@[a-z0-9~-][a-z0-9._~-]*/)?[a-z0-9~-][a-z0-9._~-]*$")

  /**
   * Why npm would refuse the name, or null when it is a valid package name.
   */
  fun validateNpmPackageName(name: String): String? {
    return when {
      name.isEmpty() -> "name length must be greater than zero"
      name.length > 214 -> "name can no longer contain more than 214 characters"
      !NPM_PACKAGE_NAME.matches(name) -> "name can only contain URL-friendly lower-case characters"
      else -> null
    }
  }
}
