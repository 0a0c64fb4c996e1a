package com.intellij.php.llm.test.generation

import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.phpunit.PhpUnitFrameworkType
import com.jetbrains.php.testFramework.PhpTestCreateInfo
import com.jetbrains.php.testFramework.PhpTestFrameworkSettingsManager

/**
 * Reads PSI and project settings, so callers must hold a read lock.
 */
@RequiresReadLock
fun findTestCreateInfo(phpClass: PhpClass): PhpTestCreateInfo? {
  val configManager = PhpTestFrameworkSettingsManager.getInstance(phpClass.project)
  // the configuration list is filtered in place by location
  val configs = configManager.allConfigurations.apply {
    PhpTestFrameworkSettingsManager.filterConfigsByLocation(
      phpClass.project,
      this,
      phpClass.containingFile.virtualFile,
    )
  }

  // If no configuration matches the file's location, fall back to PHPUnit's creators so a test can
  // still be offered.
  val testCreateInfos = configs.flatMap { it.frameworkType.descriptor.testCreateInfos }.ifEmpty {
    PhpUnitFrameworkType.getInstance().descriptor.testCreateInfos
  }

  // Order matters: the first creator that accepts the class wins, so configured frameworks take
  // precedence over later ones.
  return testCreateInfos.firstOrNull {
    it.canCreateTestFor(phpClass)
  }
}
