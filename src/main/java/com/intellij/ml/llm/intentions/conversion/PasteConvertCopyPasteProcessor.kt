/*
 * Offers to translate pasted code into the language of the place where it lands. On copy,
 * collectTransferableData records the source file's language, extension, path and selected text.
 * On paste, extractTransferableData reads that record or falls back to plain clipboard text.
 * processTransferableData then drops the cases where conversion makes no sense. A PasteConvertTask
 * starts in the background only when the snippet fails to parse in the target language, the
 * language pair is supported, AI is ready and the user confirms. Once the statistics activity has
 * started, each early exit closes it with a finish state.
 */
package com.intellij.ml.llm.intentions.conversion

import com.intellij.codeInsight.editorActions.CopyPastePostProcessor
import com.intellij.codeInsight.editorActions.TextBlockTransferableData
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.lang.Language
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.ml.llm.conversion.data.PastePsiFileData
import com.intellij.ml.llm.conversion.data.PasteRawTextData
import com.intellij.ml.llm.core.isAiReadyForUse
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.promptlog.CodeSnippet
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.ml.llm.core.statistics.FinishState
import com.intellij.ml.llm.intentions.conversion.language.JavaLang
import com.intellij.ml.llm.intentions.conversion.language.KotlinLang
import com.intellij.ml.llm.intentions.conversion.language.LanguageDetectionMechanism
import com.intellij.ml.llm.intentions.conversion.language.ObjectiveCLang
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguage
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguageRegistry
import com.intellij.ml.llm.intentions.conversion.language.looksLikeCode
import com.intellij.ml.llm.intentions.conversion.task.PasteConvertTask
import com.intellij.ml.llm.intentions.conversion.ui.createAndAskDialog
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.hasErrorElementInRange

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable

import org.jetbrains.annotations.VisibleForTesting
import org.jetbrains.enry.JetEnry

internal class PasteConvertCopyPasteProcessor : CopyPastePostProcessor<TextBlockTransferableData>() {
  /**
   * Checked first in each of the three callbacks, so turning the setting off stops both the
   * recording on copy and the conversion on paste.
   */
  private fun isFeatureEnabled(): Boolean {
    return service<LLMSettingsManager>().isPasteConvertEnabled
  }

  override fun collectTransferableData(file: PsiFile,
                                       editor: Editor,
                                       startOffsets: IntArray,
                                       endOffsets: IntArray): List<TextBlockTransferableData> {
    return if (isFeatureEnabled() && AIAssistantUIUtil.isAssistantActive(file.project)) {
      // Only the first caret's range is recorded, and any further carets are ignored.
      val text = file.text.substring(startOffsets[0], endOffsets[0])
      // Recording the language and extension lets the paste side know the snippet's language
      // without predicting it.
      listOf(
        PastePsiFileData(file.language, file.virtualFile.extension, file.virtualFile.path, text)
      )
    } else {
      emptyList()
    }
  }

  override fun extractTransferableData(content: Transferable): List<TextBlockTransferableData> {
    if (!isFeatureEnabled()) return emptyList()

    return try {
      // Prefers the record written by collectTransferableData. Any other content is read as a
      // plain string.
      val data = if (content.isDataFlavorSupported(PastePsiFileData.DATA_FLAVOR)) {
        content.getTransferData(PastePsiFileData.DATA_FLAVOR) as TextBlockTransferableData
      } else {
        (PasteRawTextData(content.getTransferData(DataFlavor.stringFlavor) as String))
      }

      listOf(data)
    } catch (e: Throwable) {
      // ControlFlowException must keep propagating for the platform's control flow. Any other
      // failure, such as a missing flavor or a non-String value, yields no data and leaves the
      // paste unchanged.
      if (e is ControlFlowException) throw e
      emptyList()
    }
  }

  override fun processTransferableData(project: Project,
                                       editor: Editor,
                                       bounds: RangeMarker,
                                       caretOffset: Int,
                                       indented: Ref<in Boolean>,
                                       values: MutableList<out TextBlockTransferableData>) {
    if (!isFeatureEnabled()) return

    // In unit test mode this check is skipped, so tests run without an active assistant.
    if (!PluginManagerCore.isUnitTestMode && !AIAssistantUIUtil.isAssistantActive(project)) return

    // extractTransferableData produces at most one value, so only the first is used.
    val data = values.firstOrNull() ?: return
    val codeSnippet = data.extractCodeSnippet() ?: return

    // Takes the text from the start of the pasted line up to the paste start. For example, "    "
    // passes, while "val x = " returns below.
    val lineStart = editor.document.getLineStartOffset(editor.document.getLineNumber(bounds.startOffset))
    val linePrefix = editor.document.getText(TextRange(lineStart, bounds.startOffset))
    if (!linePrefix.isBlank()) return // insertion in a middle of line, do not interfere

    // For example, "if (a) { b() }" has 4 whitespace characters and passes, while "fun f() { }"
    // has 3 and stops here.
    val whitespaceCount = codeSnippet.code.count { it.isWhitespace() }
    if (whitespaceCount < 4) return // a snippet with fewer than 4 whitespace characters is too short and can often mislead

    val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return
    // If an injected fragment sits at the paste offset, its language takes the place of the host
    // file's language.
    val fileLanguage = when (val injected = InjectedLanguageManager.getInstance(project).findInjectedElementAt(psiFile, bounds.startOffset)) {
      null -> {
        // A snippet that already parses in the host language needs no conversion.
        if (isParsable(codeSnippet.code, project, psiFile.language)) return
        val language = PasteConvertLanguageRegistry.fromIdeaId(psiFile.language.id)
        // For Objective-C, the registry is asked again by file extension, and an unmatched
        // extension ends the handling.
        if (language is ObjectiveCLang) {
          PasteConvertLanguageRegistry.fromFileExtension(psiFile.virtualFile.extension) ?: return
        } else {
          language
        }
      }
      else -> {
        if (isParsable(codeSnippet.code, project, injected.language)) return
        PasteConvertLanguageRegistry.fromIdeaId(injected.language.id)
      }
    }

    // This language comes either from the copy record or from the JetEnry prediction made in
    // extractCodeSnippet.
    val snippetLanguage = codeSnippet.pasteConvertLanguage
    val targetLanguage = fileLanguage
    val sourceLanguage = snippetLanguage

    // A dialog is offered only when both languages are known and differ. A null on either side, or
    // the same language on both, leaves the paste untouched.
    if (targetLanguage != null && sourceLanguage != null && sourceLanguage != targetLanguage) {
      if (!PasteConvertLanguageRegistry.isLanguagePairSupported(sourceLanguage, targetLanguage)) return

      // Java-to-Kotlin pastes also need this registry key to be enabled.
      if (sourceLanguage == JavaLang && targetLanguage == KotlinLang && !Registry.`is`("llm.action.convertPaste.j2k")) return

      // Opens a statistics activity, which each path below must finish, either with
      // logPasteConvertFinished or by handing it on to the task.
      val activity: CompositeStatisticsIdeActivity = CommonLoggerService.getInstance()
        .logPasteConvertStarted(project, targetLanguage, sourceLanguage, codeSnippet.code, LanguageDetectionMechanism.JET_ENRY)

      // We ask about AI ready after logPasteConvertStarted, to collect statistics
      if (!PluginManagerCore.isUnitTestMode && !isAiReadyForUse(project)) {
        CommonLoggerService.getInstance().logPasteConvertFinished(project, activity, sourceLanguage, targetLanguage, codeSnippet.code, "",
                                                                  FinishState.NOT_AUTHENTICATED)
        return
      }

      // The dialog's answer is false when the user declines.
      val question = createAndAskDialog(project, sourceLanguage, targetLanguage)

      if (!question) {
        CommonLoggerService.getInstance().logPasteConvertFinished(project, activity, sourceLanguage, targetLanguage, codeSnippet.code, "",
                                                                  FinishState.CANCEL)
        return
      }

      // Hands the still-open activity over to the conversion task.
      convert(project, editor, psiFile, activity, targetLanguage, sourceLanguage, codeSnippet, bounds)
    }
  }

  private fun convert(project: Project,
                      editor: Editor,
                      psiFile: PsiFile,
                      activity: CompositeStatisticsIdeActivity,
                      targetLanguage: PasteConvertLanguage,
                      sourceLanguage: PasteConvertLanguage,
                      codeSnippet: CodeSnippet,
                      bounds: RangeMarker) {

    // Running the task asynchronously with a backgroundable indicator lets paste handling return
    // without waiting for the conversion.
    val task = PasteConvertTask(project, editor, psiFile, activity, targetLanguage, sourceLanguage, codeSnippet, bounds)
    ProgressManager.getInstance().runProcessWithProgressAsynchronously(
      task,
      BackgroundableProcessIndicator(task)
    )
  }

  @VisibleForTesting
  fun isParsable(text: String, project: Project, fileLanguage: Language?, charThreshold: Int = 1_000): Boolean {
    if (fileLanguage == null) return false

    val shortText = if (text.length < charThreshold) text else text.substring(0, charThreshold)
    val psiFile = PsiFileFactory.getInstance(project).createFileFromText(fileLanguage, shortText) ?: return false
    // Checks the file's text range up to, but not including, its last offset.
    return !psiFile.hasErrorElementInRange(TextRange(0, psiFile.textRange.endOffset - 1))
  }

  private fun TextBlockTransferableData.extractCodeSnippet(): CodeSnippet? {
    return when (this) {
      is PastePsiFileData -> {
        // Resolves the language by IDE language id first, and falls back to the file extension
        // when the id is not in the registry.
        CodeSnippet(
          text,
          path,
          pasteConvertLanguage = PasteConvertLanguageRegistry.fromIdeaId(language.id) ?: PasteConvertLanguageRegistry.fromFileExtension(extension)
        )
      }
      is PasteRawTextData -> {
        val text = text
        // Plain text that does not look like code yields no snippet, and that ends the paste
        // handling.
        if (!text.looksLikeCode()) return null
        // JetEnry predicts a language name from the text. A name the registry cannot map leaves
        // the snippet language null, and then no conversion is offered.
        val prediction: String = JetEnry.load().predict(text)
        CodeSnippet(text, pasteConvertLanguage = PasteConvertLanguageRegistry.fromPredictionName(prediction))
      }
      else -> null
    }
  }
}
