/*
 * Builds a PHP skeleton of a class for a prompt: the namespace, class doc comment, signature, enum
 * cases, fields without their initial values, and methods with their bodies replaced by "{}".
 * createContextPrompt runs the work in smartReadAction, which supplies the read lock the other
 * three functions require. It then puts the placeholder in place of the class name throughout the
 * text.
 */
package com.intellij.php.llm

import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.GroupStatement
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpClass

object PhpClassContextCollector {
    suspend fun createContextPrompt(project: Project, clazz: PhpClass, namePlaceholder: String): String = smartReadAction(project) {
        val originalName = clazz.getName()

        val namespaceText = PhpLangUtil.toName(clazz.namespaceName)
        val namespace = if (namespaceText.isEmpty()) "" else "namespace $namespaceText;\n"
        val fields = clazz.getOwnFields()
            .map { fieldToText(it) }
            .filter { it.isNotEmpty() }
            .joinToString("\n")
            .let { if (it.isEmpty()) it else "$it\n" }
        val methods = clazz.getOwnMethods().joinToString(separator = "\n") { methodToText(it) }
        val docComment = clazz.docComment?.text?.let { "${it}\n" } ?: ""
        val classSignature = buildClassSignature(clazz, namePlaceholder)
        val enumCases = clazz.enumCases.joinToString("\n") { PhpVariableContextCollector.indent(it) + it.text }
            .let { if (it.isEmpty()) it else "$it\n" }
        val contextText = "<?php\n" +
          "$namespace$docComment$classSignature{\n" +
          "$enumCases" +
          "$fields$methods" +
          "\n}"
        // This is a plain substring replace over the whole text, so matches inside longer
        // identifiers or inside comments change too: for a class named User, "UserRepository"
        // becomes "<placeholder>Repository".
        contextText.replace(originalName, namePlaceholder)
    }

    @RequiresReadLock
    fun buildClassSignature(clazz: PhpClass, namePlaceholder: String): String {
        val readonly = if (clazz.isReadonly) "readonly " else ""
        val attributes =
            clazz.attributes.joinToString("\n") { "#[${it.text}]" }.let { if (it.isEmpty()) it else "$it\n" }
        // Enums never get "final" and interfaces never get "abstract"; an abstract class yields
        // "abstract class Name ".
        val modifier = if (clazz.isFinal && !clazz.isEnum) "final " else if (clazz.isAbstract && !clazz.isInterface) "abstract " else ""
        val type = if (clazz.isInterface) "interface" else if (clazz.isTrait) "trait" else if (clazz.isEnum) "enum" else "class"
        val extends = clazz.extendsList.referenceElements.joinToString(",") { it.text }.let { if (it.isEmpty()) it else "extends $it " }
        val implements =
            clazz.implementsList.referenceElements.joinToString(",") { it.text }.let { if (it.isEmpty()) it else "implements $it " }

        // Each non-empty part ends with a space, so the result ends in a space and the caller's
        // "{" follows it directly.
        return "$attributes$modifier${readonly}${type} $namePlaceholder $extends$implements"
    }

    // Fields with an initializer are cut right before the assignment, dropping the value
    @RequiresReadLock
    private fun fieldToText(field: Field): String {
        val withValue = PhpPsiUtil.getChildOfType(field, PhpTokenTypes.opASGN) != null
        // The parent is the whole declaration statement, so its text includes the modifiers and
        // type along with the field.
        val classElement = field.parent
        if (classElement is ParameterList) return ""
        val parentText = classElement.text
        // The cut point is the field's offset in its parent plus the "=" offset within the field:
        // for "public $x = 5;" this is 7 + 3 = 10, which gives "public $x;".
        val cutOffset = field.startOffsetInParent + (PhpPsiUtil.getChildOfType(field, PhpTokenTypes.opASGN)?.startOffsetInParent ?: 0)
        val indent = PhpVariableContextCollector.indent(field)
        val docComment = field.docComment?.text?.let { "$indent${it}\n" } ?: ""
        return if (withValue && parentText.length > cutOffset) {
            val text = parentText.substring(0, cutOffset)
            docComment + indent + text.trimEnd() + ";"
        } else {
            docComment + indent + parentText
        }
    }

    @RequiresReadLock
    private fun methodToText(method: Method): String {
        val body = PsiTreeUtil.findChildOfType(method, GroupStatement::class.java)
        val parentText = method.text
        val indent = PhpVariableContextCollector.indent(method)
        val docComment = method.docComment?.text?.let { "$indent${it}\n" } ?: ""

        // Abstract and interface methods have no GroupStatement and are kept whole; "function f():
        // int { return 1; }" becomes "function f(): int {}".
        return if (body != null && parentText.length > body.startOffsetInParent) {
            val text = parentText.substring(0, body.startOffsetInParent)
            docComment + indent + text.trimEnd() + " {}"
        } else {
            docComment + indent + parentText
        }
    }
}
