/*
 * Builds Go source excerpts that describe a file, function or method for a test-generation prompt.
 * getPresentableNameAndDescription picks the case by element kind and pairs a readable target name
 * with the excerpt. Each case assembles body text: the target keeps its full text, while other
 * functions are reduced to signature stubs and so are methods over the token limit. getDescription
 * then wraps that text with the file name, package clause and imports in a Go code fence.
 */
package com.intellij.ml.llm.go.testGeneration

import com.goide.psi.GoFile
import com.goide.psi.GoFunctionDeclaration
import com.goide.psi.GoMethodDeclaration
import com.goide.psi.GoPointerType
import com.goide.psi.GoTypeSpec
import com.intellij.ml.llm.core.chat.context.textWithoutCommentsAndBlankLines
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.PsiElement

/**
 * Methods whose text counts more than this many tokens are shown only as stubs by
 * getTypeDeclarationText.
 */
const val METHOD_SIZE_LIMIT = 300

fun getPresentableNameAndDescription(declaration: PsiElement, tokenizer: Tokenizer): Pair<String, String>? {
  return when (declaration) {
    is GoFile -> "all functions and methods in file `${declaration.name}`" to getFileDescription(declaration, tokenizer)
    is GoFunctionDeclaration -> "the function `${declaration.name}`" to getFunctionDescription(declaration)
    is GoMethodDeclaration -> {
      // A pointer receiver such as *T is unwrapped to T; the result is null when the receiver type
      // is missing or does not resolve to a type spec.
      val type = (declaration.receiverType as? GoPointerType)?.type ?: declaration.receiverType ?: return null
      "the method `${declaration.name}` in `${type.presentationText}`" to ((type.resolve(declaration) as? GoTypeSpec)?.let { getTypeDescription(it, declaration, tokenizer) } ?: return null)
    }
    else -> null
  }
}

private fun getFileDescription(file: GoFile, tokenizer: Tokenizer): String {
  val fileContentsBuilder = StringBuilder()
  for (typeDeclaration in file.types) {
    fileContentsBuilder.append(getTypeDeclarationText(typeDeclaration, null, tokenizer))
  }

  for (function in file.functions) {
    fileContentsBuilder.append(function.textWithoutCommentsAndBlankLines).append('\n')
  }

  for (method in file.methods) {
    // Methods listed under a type declared in this file were already written out with that type,
    // so only the rest are added here.
    if (file.types.none { method in it.methods }) {
      fileContentsBuilder.append(method.textWithoutCommentsAndBlankLines).append('\n')
    }
  }
  return getDescription(file, fileContentsBuilder.toString())
}

private fun getFunctionDescription(function: GoFunctionDeclaration): String {
  val file = function.containingFile as GoFile
  // The function keeps its full text, and the file's other functions follow as stubs.
  val fileContents = function.textWithoutCommentsAndBlankLines + getFunctionStubsText(file, function)
  return getDescription(file, fileContents)
}

fun getTypeDescription(typeSpec: GoTypeSpec, targetMethod: GoMethodDeclaration?, tokenizer: Tokenizer): String {
  val file = typeSpec.containingFile
  val fileContents = getTypeDeclarationText(typeSpec, targetMethod, tokenizer) + getFunctionStubsText(file)
  return getDescription(file, fileContents)
}

private fun getDescription(file: GoFile, fileContents: String): String {
  val sb = StringBuilder()
  sb.append("File: " + file.name).append('\n')
  sb.append("```Go").append('\n')
  file.getPackage()?.text?.let { sb.append(it).append('\n') }
  // An import list with empty text is skipped so no blank line is written.
  file.importList?.text?.takeIf { it.isNotEmpty() }?.let { sb.append(it).append('\n') }
  sb.append(fileContents.trim()).append('\n')
  sb.append("```").append('\n')
  return sb.toString()
}

private fun getTypeDeclarationText(typeSpec: GoTypeSpec, targetMethod: GoMethodDeclaration?, tokenizer: Tokenizer): String {
  val sb = StringBuilder()
  // The target method is left out here because it is written in full right after the type
  // declaration.
  val methods = typeSpec.methods.filter { it != targetMethod }.filterNotNull()
  // Methods over the token limit are replaced by their stubs
  val methodsTrimmed = methods.mapNotNull { method ->
    val methodText = method.textWithoutCommentsAndBlankLines
    // A method over the limit whose stub cannot be built is dropped by mapNotNull.
    methodText.takeIf { tokenizer.count(it) <= METHOD_SIZE_LIMIT } ?: method.getTextWithoutImplementation()
  }
  val typeDeclaration = typeSpec.textWithoutCommentsAndBlankLines
  sb.append("type " + typeDeclaration).append('\n')
  targetMethod?.textWithoutCommentsAndBlankLines?.let { sb.append(it).append('\n') }
  sb.append(methodsTrimmed.joinToString("\n")).append('\n')
  return sb.toString()
}

private fun getFunctionStubsText(file: GoFile, except: GoFunctionDeclaration? = null): String {
  return file.functions
    .filter { it != except }
    .mapNotNull { it.getTextWithoutImplementation() }
    .joinToString("\n")
}

private fun GoMethodDeclaration.getTextWithoutImplementation(): String? {
  // No stub is produced when the receiver or signature is missing.
  val receiver = receiver?.text ?: return null
  val signature = signature?.text ?: return null
  return """
    func $receiver ${name + signature} {
      // implementation
    }
    """.trimIndent()
}

private fun GoFunctionDeclaration.getTextWithoutImplementation(): String? {
  val signature = signature?.text ?: return null
  return """
    func ${name + signature} {
      // implementation
    }
    """.trimIndent()
}
