/*
 * Assembles the text prompt that asks a language model to document a PSI element. buildPrompt
 * first fills an instruction inside a read action by passing the target pointer, a shared
 * AtomicReference and this builder to a closure class. It then appends the example section from
 * buildExampleInstruction. That section combines whichever of three inputs are available: code
 * context collected within a five-second timeout, an example documented declaration from the
 * documentation support, and the target text trimmed by tokens. contextInstruction supplies a
 * kind-specific instruction for variable, class and method contexts.
 */
package com.intellij.ml.llm.intentions.editor

import com.intellij.ml.llm.context.ClassContext
import com.intellij.ml.llm.context.ClassContextProvider
import com.intellij.ml.llm.context.LLMQueryContext
import com.intellij.ml.llm.context.LLMQueryContextProvider
import com.intellij.ml.llm.context.MethodContext
import com.intellij.ml.llm.context.MethodContextProvider
import com.intellij.ml.llm.context.VariableContext
import com.intellij.ml.llm.context.VariableContextProvider
import com.intellij.ml.llm.core.LLMDocumentationSupport
import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.collectCodeContext
import com.intellij.ml.llm.core.chat.context.ensureSoftTokensLimit
import com.intellij.ml.llm.core.chat.context.logger
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.ml.llm.intentions.chat.PsiElementTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * When llmSupport is null, method instructions carry no tag lines, and both the code context and
 * the example documentation stay null.
 */
class WriteDocumentationPromptBuilder(internal val llmSupport: LLMDocumentationSupport?) {

  internal val contextProviders: List<LLMQueryContextProvider<PsiElement>> = listOf(
    VariableContextProvider(),
    ClassContextProvider(),
    MethodContextProvider(),
  )

  /**
   * Returns null for any other context type, and also when the matched context has no name.
   */
  internal fun contextInstruction(context: LLMQueryContext): String? {
    return when (context) {
      is VariableContext -> variableInstruction(context)
      is ClassContext -> classInstruction(context)
      is MethodContext -> methodInstruction(context)
      else -> null
    }
  }

  suspend fun buildPrompt(
    project: Project,
    documentationTargetPointer: SmartPsiElementPointer<PsiElement>,
    fallbackDocTargetText: String,
  ): String {
    // Starts as an empty string, so the closure only has to set it when it has an instruction to
    // offer.
    val instruction = AtomicReference<String?>("")
    readAction(WriteDocumentationPromptBuilderBuildPromptClosure2(documentationTargetPointer, instruction, this))

    val exampleInstruction = buildExampleInstruction(project, documentationTargetPointer, fallbackDocTargetText)
    // Reading and writing the reference here happens after the read action has returned.
    instruction.set(instruction.get() + "\n" + exampleInstruction)

    // The reference was just set to a concatenated string, so the non-null assertion cannot throw.
    return instruction.get()!!
  }

  private fun variableInstruction(context: VariableContext): String? {
    if (context.name == null) return null
    return "write documentation for given variable ${context.name}"
  }

  private fun classInstruction(context: ClassContext): String? {
    if (context.name == null) return null
    return "write documentation for given class ${context.name}"
  }

  private fun methodInstruction(context: MethodContext): String? {
    if (context.name == null) return null
    var instruction = "write documentation for given method ${context.name}"
    // Without support, the plain one-line instruction is returned.
    val support = llmSupport ?: return instruction
    // For a method with parameters and return type "int", three lines result: the base
    // instruction, the parameter tag line and the return tag line.
    if (context.paramNames.isNotEmpty()) {
      instruction += "\n${support.parameterTagInstruction}"
    }
    // A null or empty return type stops before the return tag line.
    if (context.returnType.isNullOrEmpty()) return instruction
    instruction += "\n${support.returnTagInstruction}"
    return instruction
  }

  private fun buildAttachmentsPrompt(description: ChatCodeDescription): String {
    val builder = StringBuilder()
    val visibleAttachments = description.attachments.filter { it.kind== ChatAttachment.Kind.Visible }
    // An empty string keeps the prompt free of an empty heading.
    if (visibleAttachments.isEmpty()) return ""
    builder.append("The following information might be helpful, but don't show it in the results:\n")
    for (attachment in visibleAttachments) {
      builder.append(attachment.name).append(":\n").append(attachment.text).append("\n")
    }
    return builder.toString()
  }

  private suspend fun buildExampleInstruction(
    project: Project,
    documentationTargetPointer: Pointer<PsiElement>,
    fallbackDocTargetText: String,
  ): String {
    // Wraps the pointer so the code context collector receives a PsiElementTarget that is
    // dereferenced lazily.
    val pointerToDocumentationTargetRange: Pointer<PsiElementTarget> =
      Pointer.delegatingPointer(documentationTargetPointer) { PsiElementTarget(it) }
    val codeContext: ChatCodeDescription? = try {
      // After 5,000 ms, the catch below logs the timeout and leaves the code context null.
      withTimeout(5_000L) {
        if (llmSupport?.useChatCodeContextProvider() == true) {
          // A null result from the collector ends the block early with null.
          val description = collectCodeContext(project, pointerToDocumentationTargetRange) ?: return@withTimeout null
          description.ensureSoftTokensLimit(project)
        }
        else null
      }
    }
    catch (e: TimeoutCancellationException) {
      logger.info("Code context collection aborted for docgeneration due to timeout")
      null
    }
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
    // Example declaration and its documentation are trimmed to 500 tokens each
    val documentationContext = readAction {
      // A pointer whose element is gone yields no example.
      val element = documentationTargetPointer.dereference() ?: return@readAction null
      llmSupport?.findExampleDoc(element)
    }?.let {
      // Each part of the example pair, the declaration and its documentation, is capped at 500
      // tokens.
      Pair(tokenizer.trim(it.first, 500), tokenizer.trim(it.second, 500))
    }

    // Trimming applies only when there is no code context. For example, a 2,500-token target is
    // cut to 2,000 tokens, while an 1,800-token target stays as it is.
    val trimmedFallbackDocTargetText =
      if (codeContext == null && tokenizer.count(fallbackDocTargetText) > 2000) {
        // If requested documentation target is too long, we trim it to 2000 tokens
        logger.info("Documentation target is too long, trimming to 2000 tokens")
        tokenizer.trim(fallbackDocTargetText, 2000)
      }
      else {
        fallbackDocTargetText
      }

    return buildString {
      // Each of the four branches handles one combination of the code context and the example
      // being present or absent.
      if (codeContext != null && documentationContext != null) {
        append("Here is an example of documented declaration:\n")
        append("Q: ${documentationContext.first}\nA: ${documentationContext.second}\n")
        append("Without duplicating the example above, document the following code:\nQ: ${codeContext.internalCode}\n")
        append(buildAttachmentsPrompt(codeContext))
      }
      else if (codeContext != null) {
        append(codeContext.internalCode).append("\n")
        append(buildAttachmentsPrompt(codeContext))
      }
      else if (documentationContext != null) {
        append("Here is an example of documented declaration:\n")
        append("Q: ${documentationContext.first}\nA: ${documentationContext.second}\n")
        append("Without duplicating the example above, document the following code:\nQ: $trimmedFallbackDocTargetText\n")
      }
      else {
        // With neither input available, the prompt is just the target text.
        append(trimmedFallbackDocTargetText)
      }
    }
  }
}
