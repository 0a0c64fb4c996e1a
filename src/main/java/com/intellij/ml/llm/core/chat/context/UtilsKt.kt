/*
 * Builds the context sent to an AI chat, from PSI elements and from registered extension
 * providers. The PSI helpers climb an element's ancestors by comparing offsets, and strip comments
 * and blank lines from element text. collectChatContextList runs every context provider in turn
 * over one shared list, which each provider may filter, and then appends the creation context's
 * extra items. Code context is taken first from range-based providers and then from pointer-based
 * ones. The result can be cut to a token budget and wrapped in a markdown fence.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.childLeafs
import com.intellij.psi.util.parents
import com.intellij.util.takeWhileInclusive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

val logger: Logger = Logger.getInstance(ChatContextProvider::class.java)

// default soft limit in tokens for the collected code context
const val DEFAULT_SOFT_LIMIT_IN_TOKENS = 2_000

/**
 * Climbs while each node starts at offset 0 in its parent. takeWhileInclusive also keeps the first
 * node that fails the test, and that node is returned; the file itself is never returned. The
 * receiver must not be a PsiFile, or require throws.
 */
fun PsiElement.topMostParentWithSameStartInFile(): PsiElement {
  require(this !is PsiFile)
  return parents(withSelf = true)
    .takeWhile { it !is PsiFile }
    .takeWhileInclusive { it.startOffsetInParent == 0 }
    .last()
}


/**
 * This is the same climb as the start variant, except the test is whether the node ends exactly
 * where its parent's text ends.
 */
fun PsiElement.topMostParentWithSameEndInFile(): PsiElement {
  require(this !is PsiFile)
  return parents(withSelf = true)
    .takeWhile { it !is PsiFile }
    .takeWhileInclusive { it.textRangeInParent.endOffset == it.parent.textLength }
    .last()
}

/**
 * The climb continues only through nodes that cover their parent's whole text, since both offset
 * checks must hold.
 */
fun PsiElement.topMostParentWithSameTextInFile(): PsiElement {
  require(this !is PsiFile)
  return parents(withSelf = true)
    .takeWhile { it !is PsiFile }
    .takeWhileInclusive { it.hasSameTestAsParent() }
    .last()
}

val PsiElement.textWithoutCommentsAndBlankLines: String
  get() = textWithoutComments.removeBlankLines()

val PsiElement.textWithoutComments: String
  get() = childLeafs
    .filterNot { it is PsiComment }
    .joinToString(separator = "") { it.text }

fun String.removeBlankLines(): String = replace(BLANK_MULTILINE_REGEX, "\n")

fun PsiElement.hasSameTestAsParent(): Boolean =
  startOffsetInParent == 0 && textRangeInParent.endOffset == parent.textLength

/**
 * Each run of whitespace containing two or more newlines collapses to one "\n", so "a\n\n  \nb"
 * becomes "a\nb".
 */
private val BLANK_MULTILINE_REGEX = Regex("""\s*\n\s*\n""")

suspend fun collectChatContextList(project: Project, creationContext: ChatCreationContext): List<ChatContextItem> {
  val allItems = mutableListOf<ChatContextItem>()

  // Providers run in extension order, and each one may filter items added by earlier providers. If
  // a provider throws, the error is logged and the loop moves on. Items it added before
  // filterItems failed stay unfiltered.
  ChatContextProvider.EP_NAME.extensionList.forEach { chatContextProvider ->
    runCatching {
      // Applicability is checked under a read lock, while collection runs on the Default
      // dispatcher.
      val isApplicable = readAction { chatContextProvider.isApplicable(project, creationContext) }
      if (isApplicable) {
        withContext(Dispatchers.Default) {
          allItems.addAll(chatContextProvider.collect(project, creationContext))
        }
        val filteredItems = chatContextProvider.filterItems(allItems, creationContext)

        // remove items that are not applicable
        if (allItems !== filteredItems) {
          allItems.clear()
          allItems += filteredItems
        }
      }
    }.getOrLogException(logger)
  }

  // Extra items are appended after all providers run, so no provider's filter can remove them.
  allItems.addAll(creationContext.extraItems)

  return allItems
}

suspend fun collectChatContext(project: Project, creationContext: ChatCreationContext): String =
  collectChatContextList(project, creationContext).joinToString("\n") { it.text }

/*
This function extracts code block from surroundings of chat intention target and returns it to chat interface.
 */
@Deprecated("Use collectCodeContext instead")
suspend fun collectChatCodeContext(project: Project, pointer: Pointer<out ChatIntentionTarget>): ChatCodeDescription? {
  // Returns null if the pointer no longer resolves. Only the file and range are kept after the
  // read action.
  val (file, range) = readAction {
    pointer.dereference()?.let { it.file to it.textRange }
  } ?: return null
  // The first non-null result wins. A provider that throws is logged and treated as null.
  return ChatCodeContextProvider.EP_NAME.extensionList.firstNotNullOfOrNull { provider ->
    runCatching { provider.collectCodeFromRange(project, file, range) }.getOrLogException(logger)
  }
}

/*
This function extracts relevant code context from chat intention target such as other files or method declarations and returns it to chat interface.
 */
suspend fun collectCodeContext(project: Project, pointer: Pointer<out ChatIntentionTarget>): ChatCodeDescription? {
  // Pointer-based providers are consulted only when the range-based path yields null.
  return collectChatCodeContext(project, pointer) ?: run {
    CodeContextProvider.EP_NAME.extensionList.firstNotNullOfOrNull { provider ->
      runCatching { provider.collectCodeContext(project, pointer) }.getOrLogException(logger)
    }
  }
}

/**
 * If the code alone is over the limit, the code is trimmed and all attachments are dropped.
 * Otherwise only Visible attachments are added greedily, each costing its token count plus one,
 * and the loop stops at the first overflow. For a limit of 2000, code of 1800 and attachments of
 * 150 and 100, the total reaches 1951 and is kept, then 2052, which stops the loop.
 */
suspend fun ChatCodeDescription.ensureSoftTokensLimit(project: Project, lengthSoftLimitInTokens: Int = DEFAULT_SOFT_LIMIT_IN_TOKENS): ChatCodeDescription {
  val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
  if (tokenizer.count(this.internalCode) > lengthSoftLimitInTokens) {
    // just trim the code in case length of code itself is bigger than chat soft limit
    return ChatCodeDescription(
      displayCode = this.displayCode,
      internalCode = tokenizer.trim(this.internalCode, limit = lengthSoftLimitInTokens),
      attachments = emptyList(),
    )
  }
  else {
    // heuristics to select as much attached data as possible apart from code
    var totalTokenCount = tokenizer.count(this.internalCode)
    val newAttachments = mutableListOf<ChatAttachment>()
    for (attachment in attachments.filter { it.kind == ChatAttachment.Kind.Visible }) {
      totalTokenCount += tokenizer.count(attachment.text) + 1
      if (totalTokenCount > lengthSoftLimitInTokens) {
        break
      }
      newAttachments.add(attachment)
    }
    return ChatCodeDescription(
      displayCode = this.displayCode,
      internalCode = this.internalCode,
      attachments = newAttachments,
    )
  }
}

// Wrap code into markdown snippet with code language mark if it is provided
fun wrapCodeIntoMarkdownSnippet(lang: String, code: String): String {
  val lang = lang.lowercase()

  // Machinery to make sure that content inside code block will not close it
  val maxConsecutiveSequenceCount = code.fold(2 to 0) { (maxSequence, current), char ->
    when(char) {
      '`' -> maxOf(maxSequence, current + 1) to current + 1
      else -> maxSequence to 0
    }
  }.first
  val beginCodeSnippetToken = "`".repeat(maxConsecutiveSequenceCount + 1)
  return "$beginCodeSnippetToken$lang\n${code}\n$beginCodeSnippetToken"
}
