package com.intellij.ml.llm.go.context

import com.goide.vgo.mod.psi.VgoExcludeDirective
import com.goide.vgo.mod.psi.VgoGoVersionDirective
import com.goide.vgo.mod.psi.VgoModuleDirective
import com.goide.vgo.mod.psi.VgoModuleSpec
import com.goide.vgo.mod.psi.VgoReplaceDirective
import com.goide.vgo.mod.psi.VgoReplacement
import com.goide.vgo.mod.psi.VgoRequireDirective
import com.goide.vgo.mod.psi.VgoRetractDirective
import com.goide.vgo.mod.psi.VgoRetractSpec
import com.goide.vgo.mod.psi.VgoToolchainDirective
import com.goide.vgo.mod.psi.VgoUseDirective
import com.intellij.psi.PsiElement

/**
 * Only go.mod entries and directives of these node types may be offered as the target of an AI
 * action; any other element returns false.
 */
internal fun PsiElement.canBeSelectedForAIAction(): Boolean {
    return this is VgoModuleSpec ||
            this is VgoReplacement ||
            this is VgoRetractSpec ||
            this is VgoModuleDirective ||
            this is VgoRequireDirective ||
            this is VgoGoVersionDirective ||
            this is VgoToolchainDirective ||
            this is VgoUseDirective ||
            this is VgoReplaceDirective ||
            this is VgoExcludeDirective ||
            this is VgoRetractDirective
}

// A directive holding exactly one entry is selected instead of that entry.
internal fun PsiElement.shouldBePreferedOverChild(): Boolean {
    // Directives not listed here, and those with zero or several entries, return false so the
    // single entry stays selectable on its own.
    when (val element = this) {
        is VgoRetractDirective -> {
            return element.retractSpecList.size == 1
        }
        is VgoUseDirective -> {
            return element.moduleSpecList.size == 1
        }

        is VgoRequireDirective -> {
            return element.moduleSpecList.size == 1
        }
        is VgoReplaceDirective -> {
            return element.replacementList.size == 1
        }
        is VgoExcludeDirective -> {
            return element.moduleSpecList.size == 1
        }
        else -> return false
    }
}
