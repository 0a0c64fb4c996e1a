// Stand-in for the PHP plug-in's PhpUnitFrameworkType: the PHPUnit test framework; the stand-in brings none of PHPUnit's test creators.
package com.jetbrains.php.phpunit;

import com.jetbrains.php.testFramework.PhpTestCreateInfo;
import com.jetbrains.php.testFramework.PhpTestFrameworkDescriptor;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class PhpUnitFrameworkType implements PhpTestFrameworkType {
  private static final PhpUnitFrameworkType INSTANCE = new PhpUnitFrameworkType();

  public static @NotNull PhpUnitFrameworkType getInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "PHPUnit";
  }

  @Override
  public @NotNull PhpTestFrameworkDescriptor getDescriptor() {
    return () -> List.<PhpTestCreateInfo>of();
  }
}
