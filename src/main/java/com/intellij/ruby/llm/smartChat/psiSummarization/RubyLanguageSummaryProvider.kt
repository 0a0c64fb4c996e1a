/*
 * Builds a plain-text outline of a Ruby file in which every line carries an inclusive character
 * range. generateSummary writes each top-level class or module first, then the top-level methods.
 * addContainerInfo lists a container's class variables, instance variables and attributes, then
 * its methods, then recurses into nested classes and modules, passing itself as the outer
 * container. addMethodInfo writes one line per method.
 */
package com.intellij.ruby.llm.smartChat.psiSummarization

import com.intellij.ml.llm.smartChat.psiSummarization.LanguageSummaryProvider
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.AttributeFakePsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable

private class RubyLanguageSummaryProvider : LanguageSummaryProvider {
    override fun generateSummary(psiElement: PsiElement): String? {
        // Only a Ruby file gets a summary; any other element yields null.
        if (psiElement !is RFile) return null
        val result = StringBuilder()
        for (classElement in psiElement.structureElements.filterIsInstance<RContainer>()) {
            // Only classes and modules are summarised; other container kinds are skipped.
            if (classElement !is RClass && classElement !is RModule) continue
            addContainerInfo(classElement, null, result)
            result.append("\n")
        }
        for (containerElement in psiElement.structureElements.filterIsInstance<RMethod>()) {
            addMethodInfo(containerElement, result)
            result.append("\n")
        }
        return result.toString()
    }

    private fun addContainerInfo(container: RContainer, outerContainer: RContainer?, result: StringBuilder) {
        val containerRange = container.textRange
        // Ranges are printed inclusive: a class whose text range is 10 to 50 (end exclusive)
        // prints [10, 49]. The "inside" part appears only for nested containers.
        result.append(
            "${container.symbolType.presentableName} ${container.fqn.shortName} ${outerContainer?.let { "inside ${outerContainer.fqn.shortName} " } ?: ""}(charRange:[${containerRange.startOffset}, ${containerRange.endOffset - 1}]) :\n")
        val variables = container.getVariables()
        // Prefixes keep a class variable @@x distinct from an instance variable @x. A repeated
        // name is reported once, at its first occurrence.
        val name2var = mutableSetOf<String>() // names already reported, with their @ or @@ prefix
        for (variable in variables.filterIsInstance<RClassVariable>()) {
            if (!name2var.add("@@${variable.name}")) continue
            val varRange = variable.textRange
            result.append("class variable ${variable.name} (charRange: [${varRange.startOffset}, ${varRange.endOffset - 1}])\n")
        }
        for (variable in variables.filterIsInstance<RInstanceVariable>()) {
            if (!name2var.add("@${variable.name}")) continue
            val varRange = variable.textRange
            result.append("instance variable ${variable.name} (charRange: [${varRange.startOffset}, ${varRange.endOffset - 1}])\n")
        }
        // Attributes share the @ prefix, so an attribute named like an instance variable already
        // listed is skipped. The name is recorded before the null-range check, so a rangeless
        // attribute still claims it.
        for (variable in variables.filterIsInstance<AttributeFakePsiElement>()) {
            val varRange = variable.textRange
            if (!name2var.add("@${variable.name}")) continue
            varRange ?: continue
            result.append("instance variable ${variable.name} (charRange: [${varRange.startOffset}, ${varRange.endOffset - 1}])\n")
        }
        // Methods come before nested containers, and each nested container is preceded by a blank
        // line.
        for (methodElement in container.structureElements.filterIsInstance<RMethod>())
            addMethodInfo(methodElement, result)
        for (containerElement in container.structureElements.filterIsInstance<RContainer>()) {
            if (containerElement !is RClass && containerElement !is RModule) continue
            result.append("\n")
            addContainerInfo(containerElement, container, result)
        }
    }

    private fun addMethodInfo(method: RMethod, result: StringBuilder) {
        val methodRange = method.textRange
        result.append("method ${method.name} (charRange: [${methodRange.startOffset}, ${methodRange.endOffset - 1}])\n")
    }

    /**
     * The list is filled by the visitor passed to acceptChildren while it walks this container's
     * children.
     */
    private fun RContainer.getVariables(): List<PsiElement> {
        val result = mutableListOf<PsiElement>()
        acceptChildren(RubyLanguageSummaryProviderGetVariablesClosure(result))
        return result
    }
}
