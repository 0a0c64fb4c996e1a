/*
 * Builds short text fragments describing a PHP project's test frameworks, enabled PHP frameworks
 * and installed Composer packages for the chat's technologies context. collectParts first runs
 * isChatCreationContextSupported, which depends on the IDE and the source file's language, then
 * gathers each category in turn. Each category yields at most one comma-joined fragment and is
 * skipped when empty. Package lists are capped by MAX_PACKAGES, with names from popularPackages
 * taking precedence.
 */
package com.intellij.php.llm.chat

import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.php.composer.actions.update.ComposerInstalledPackagesService
import com.jetbrains.php.frameworks.PhpFrameworkUsageProvider
import com.jetbrains.php.testFramework.PhpTestFrameworkSettingsManager
import com.intellij.util.PlatformUtils
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.php.lang.PhpLanguage

class PhpTechnologiesChatContextProvider : ProjectTechnologiesChatContextProvider {
  private val MAX_PACKAGES = 30

  override suspend fun collectParts(project: Project, creationContext: ChatCreationContext): List<String> {
    // The support check is annotated as needing a read lock, hence the readAction; an unsupported
    // context yields no parts at all.
    if (readAction { !isChatCreationContextSupported(creationContext) }) {
      return emptyList()
    }

    val result = mutableListOf<String>()

    val testFrameworks = readAction {
      PhpTestFrameworkSettingsManager.getInstance(project).allConfigurations
        .filter { it.isAvailable }
        .let {
          // With a source file, only configurations that apply to that file's location are kept;
          // otherwise every available configuration is listed.
          if (creationContext.sourceFile != null) {
            PhpTestFrameworkSettingsManager.filterConfigsByLocation(project, it, null, creationContext.sourceFile?.virtualFile)
          } else {
            it
          }
        }
        .joinToString(",") { it.frameworkType.displayName }
    }
    if (testFrameworks.isNotEmpty()) {
      result += "the following test frameworks: $testFrameworks"
    }

    // Frameworks are not narrowed by source file, so every enabled framework provider for the
    // project is named.
    val frameworks = PhpFrameworkUsageProvider.EP_NAME.extensionList
      .filter { it.isEnabled(project) }
      .joinToString(",") { it.name }
    if (frameworks.isNotEmpty()) {
      result += "the following PHP frameworks: $frameworks"
    }

    val packages = readAction {
      getPackages(project, creationContext.sourceFile).joinToString(",")
    }
    if (packages.isNotEmpty()) {
      result += "the following composer packages: $packages"
    }

    return result
  }
  
  private fun getPackages(project: Project, context: PsiFile?): Collection<String> {
    val allPackages = if (context != null) {
      // With a context file, packages come from the service instance obtained for that file; a
      // null instance or map gives no packages.
      ComposerInstalledPackagesService.getInstance(project, context)
        ?.packageToCurrentVersion?.map { ComposerInstalledPackagesService.InstalledPackage(it.key, it.value) } ?: emptyList()
    } else {
      ComposerInstalledPackagesService.getAllInstalledPackages(project)
    }
    
    // Popular packages always go first; the rest fill the remaining slots in name order
    val (popularInstalledPackages, restPackages) = allPackages.partition { popularPackages.contains(it.name()) }
    
    // Example: 5 popular installed packages leave 25 slots for the rest, filled in name order,
    // while popular ones keep their original order.
    val otherPackagesLimit = MAX_PACKAGES - popularInstalledPackages.size
    
    // Each kept package is rendered as name:version, for example monolog/monolog:3.5.0.
    return if (otherPackagesLimit > 0) {
      val otherPackagesToInclude = restPackages.sortedBy { it.name() }.take(otherPackagesLimit)
      popularInstalledPackages + otherPackagesToInclude
    } else {
      popularInstalledPackages
    }.map { "${it.name()}:${it.version()}" }
  }
}

/**
 * These are the language ids accepted outside PhpStorm; PhpStorm additionally accepts JSON, XML
 * and yaml files.
 */
private val phpStormLanguages = setOf(PhpLanguage.INSTANCE.id, "Blade", "Twig")
private val allSupportedLanguages = phpStormLanguages + setOf("JSON", "XML", "yaml")

/**
 * Matched exactly against each package's name() in getPackages; matches skip the alphabetical cut.
 */
internal val popularPackages = setOf(
    "psr/log",
    "guzzlehttp/guzzle",
    "symfony/console",
    "monolog/monolog",
    "myclabs/deep-copy",
    "symfony/routing",
    "doctrine/annotations",
    "aws/aws-sdk-php",
    "mockery/mockery",
    "dragonmantank/cron-expression",
    "firebase/php-jwt",
    "fakerphp/faker",
    "laravel/framework",
    "symfony/config",
    "symfony/mailer",
    "twig/twig",
    "laravel/tinker",
    "phpstan/phpdoc-parser",
    "phpspec/prophecy",
    "google/auth",
    "lcobucci/jwt",
    "doctrine/orm",
    "symfony/twig-bundle",
    "laravel/sanctum",
    "laravel/sail",
    "symfony/twig-bridge"
)

/**
 * try to show only if PhpStorm, or a valid PHP related language is open
 */
@RequiresReadLock
fun isChatCreationContextSupported(creationContext: ChatCreationContext): Boolean {
    // In PhpStorm a chat with no source file is supported; in other IDEs a missing file gives
    // null, which is not in phpStormLanguages, so the result is false.
    return if (PlatformUtils.isPhpStorm()) {
        val sourceFile = creationContext.sourceFile ?: return true
        sourceFile.language.id in allSupportedLanguages
    }
    else {
        creationContext.sourceFile?.language?.id in phpStormLanguages
    }
}
