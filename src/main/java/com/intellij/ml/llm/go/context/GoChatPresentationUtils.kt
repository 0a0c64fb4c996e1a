/*
 * Renders Go PSI elements as text for a language model, keeping large pieces within token limits.
 * llmPresentation picks a rendering by element kind. Imports, package clauses and functions pass
 * through unchanged, and specs get their keyword prefixed. Declarations over their limit fall back
 * to text with comments and blank lines removed. Type renderings also append the type's methods,
 * each shortened to its signature when it is too long. All token counts come from the shared
 * tokenizer and block the calling thread.
 */
package com.intellij.ml.llm.go.context

import com.goide.psi.GoConstSpec
import com.goide.psi.GoFunctionOrMethodDeclaration
import com.goide.psi.GoImportList
import com.goide.psi.GoImportSpec
import com.goide.psi.GoPackageClause
import com.goide.psi.GoSignatureOwner
import com.goide.psi.GoTypeDeclaration
import com.goide.psi.GoTypeSpec
import com.goide.psi.GoVarOrConstDeclaration
import com.goide.psi.GoVarSpec
import com.goide.util.GoUtil
import com.intellij.ml.llm.core.chat.context.textWithoutCommentsAndBlankLines
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement

const val TYPE_SPEC_PRESENTATION_LIMIT = 300
const val TYPE_DECL_PRESENTATION_LIMIT = 300
const val TYPE_METHOD_EMBEDDED_PRESENTATION_LIMIT = 300
const val VAR_OR_CONST_PRESENTATION_LIMIT = 300
const val ATTACHMENT_TEXT_LIMIT = 3000


/**
 * Any other element kind throws IllegalStateException, so callers must pass only the kinds listed
 * here.
 */
internal fun PsiElement.llmPresentation(): String = when (val element = this) {
  is GoImportList,
  is GoPackageClause,
  is GoFunctionOrMethodDeclaration -> element.text

  is GoImportSpec -> "import " + element.text
  is GoConstSpec -> "const " + element.text
  is GoVarSpec -> "var " + element.text
  is GoVarOrConstDeclaration -> varOrConstDeclPresentation(element)
  is GoTypeDeclaration -> typeDeclPresentation(element)
  is GoTypeSpec -> typeSpecPresentation(element)
  else -> error("${element::class.java} does not have an llm presentation")
}

/**
 * Only the full text is checked against the 300-token limit; the stripped fallback is returned
 * whatever its size.
 */
private fun varOrConstDeclPresentation(element: GoVarOrConstDeclaration): String =
  element.text.takeIf { it.tokenSize() <= VAR_OR_CONST_PRESENTATION_LIMIT }
  ?: element.textWithoutCommentsAndBlankLines

/**
 * A method over 300 tokens keeps its text up to the signature's end and gets the body "
 * {\n//implementation\n}"; without a signature, the full text is returned even when it is too
 * long.
 */
internal fun embeddedTypeMethodPresentation(signatureOwner: GoSignatureOwner): String {
  val text = signatureOwner.text
  if (text.tokenSize() <= TYPE_METHOD_EMBEDDED_PRESENTATION_LIMIT)
    return text
  val signature = signatureOwner.signature ?: return text
  return signatureOwner.text.substring(0, signature.textRangeInParent.endOffset) + " {\n//implementation\n}"
}

private fun typeDeclPresentation(typeDeclaration: GoTypeDeclaration) = buildString {
  typeDeclaration.text.takeIf { it.tokenSize() <= TYPE_DECL_PRESENTATION_LIMIT }
    ?.let(this::append)
  ?: append(typeDeclaration.textWithoutCommentsAndBlankLines)

  // Methods for every spec in the declaration follow the declaration text, one per line.
  typeDeclaration.typeSpecList.forEach { appendCompactMethods(it) }
}

private fun typeSpecPresentation(typeSpec: GoTypeSpec) = buildString {
  // The spec's own text has no "type" keyword, so it is prefixed here, as the keywords are for
  // import, const and var specs.
  append("type ")
  typeSpec.text.takeIf { it.tokenSize() <= TYPE_SPEC_PRESENTATION_LIMIT }
    ?.let(this::append)
  ?: append(typeSpec.textWithoutCommentsAndBlankLines)

  appendCompactMethods(typeSpec)
}

private fun StringBuilder.appendCompactMethods(typeSpec: GoTypeSpec) {
  val typeSpecFile = typeSpec.containingFile

  // Only methods in a file that GoUtil counts as directly accessible from the type's file are
  // kept.
  typeSpec.methods.asSequence()
    .filter { GoUtil.isDirectlyAccessible(it.containingFile, typeSpecFile) }
    .map { embeddedTypeMethodPresentation(it) }
    .forEach { append("\n$it") }
}

/**
 * Blocks until the suspending count finishes, while still responding to progress cancellation.
 */
fun String.tokenSize(): Int = runBlockingCancellable {
  TokenizerAccessPointService.getInstance().getTokenizer().count(this@tokenSize)
}
