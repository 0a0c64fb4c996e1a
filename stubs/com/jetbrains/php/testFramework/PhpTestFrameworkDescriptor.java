// Stand-in for the PHP plug-in's test framework descriptor: what a test framework offers, here its test creators.
package com.jetbrains.php.testFramework;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface PhpTestFrameworkDescriptor {
  @NotNull List<PhpTestCreateInfo> getTestCreateInfos();
}
