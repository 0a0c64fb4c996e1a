// Stand-in for the PHP plug-in's PhpTestFrameworkType: a kind of PHP test framework (PHPUnit, Pest, ...).
package com.jetbrains.php.testFramework;

import org.jetbrains.annotations.NotNull;

public interface PhpTestFrameworkType {
  @NotNull String getDisplayName();

  @NotNull PhpTestFrameworkDescriptor getDescriptor();
}
