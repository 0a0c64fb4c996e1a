// Stand-in for the PHP plug-in's ComposerLogLanguage: the language of the Composer log console.
package com.jetbrains.php.composer.actions.log.lang

import com.intellij.lang.Language

object ComposerLogLanguage : Language("ComposerLog")
