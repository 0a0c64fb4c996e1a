package com.intellij.php.llm.chat

import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.util.PlatformUtils
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.php.lang.PhpLanguage

/**
 * Languages accepted outside PhpStorm, where a chat is offered only when the source file is in one
 * of these.
 */
private val phpStormLanguages = setOf(PhpLanguage.INSTANCE.id, "Blade", "Twig")
/**
 * PhpStorm also accepts plain data formats; matching is by language id, so the case of each entry
 * must match exactly.
 */
private val allSupportedLanguages = phpStormLanguages + setOf("JSON", "XML", "yaml")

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
    // In PhpStorm a chat with no source file is still supported; elsewhere a missing file yields
    // false.
    return if (PlatformUtils.isPhpStorm()) {
        val sourceFile = creationContext.sourceFile ?: return true
        sourceFile.language.id in allSupportedLanguages
    }
    else {
        creationContext.sourceFile?.language?.id in phpStormLanguages
    }
}
