/*
 * Offers an intention that generates tests for the element at the caret or inside the selection.
 * Availability and invocation both find that element with findSelectedElement, then look up
 * per-language support beans. One bean leads to a path that opens an editor, the other to a path
 * that opens a chat. Each path asks its support object for the element to test and then launches a
 * coroutine block in the project's AI assistant scope. The intention passes itself to that block,
 * so the block can call saveFile, createEmptyEditor and getChatCreationContext.
 */
package com.intellij.ml.llm.intentions.internal.chat

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.idea.AppMode
import com.intellij.lang.Language
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.LLMGenerateTestsChatSupport
import com.intellij.ml.llm.core.LLMGenerateTestsChatSupportBean
import com.intellij.ml.llm.core.LLMGenerateTestsSupport
import com.intellij.ml.llm.core.LLMGenerateTestsSupportBean
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.intentions.chat.LLMIntentionBeta
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilBase
import com.intellij.util.IncorrectOperationException
import java.nio.file.Path
import kotlin.io.path.name
import kotlinx.coroutines.launch

class GenerateTestsIntention : IntentionAction, LLMIntentionBeta {
  /**
   * Returns false so invoke is not wrapped in a write action; the only write shown is done in
   * saveFile through WriteCommandAction.
   */
  override fun startInWriteAction(): Boolean = false

  override fun getFamilyName(): String = LLMBundle.getMessage("intention.category.small.generate.for.selected.code")

  override fun getText(): String = LLMBundle.getMessage("intentions.chat.generate.tests.text")

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    // A missing editor or file, or a read-only document, hides the intention.
    if (editor == null || file == null || !editor.document.isWritable) {
      return false
    }
    if (AppMode.isRemoteDevHost()) {
      return false
    }
    val element = findSelectedElement(editor, file) ?: return false
    // Only the bean lookup is checked here, so the support object may still find no element for
    // tests when invoke runs.
    return LLMGenerateTestsSupportBean.forLanguage(element.language) != null
           || LLMGenerateTestsChatSupportBean.forLanguage(element.language) != null
  }

  private fun findSelectedElement(editor: Editor, file: PsiFile): PsiElement? {
    val selectionModel = editor.selectionModel
    // With no selection the element at the caret is used; otherwise the lookup uses the element of
    // any PSI class that spans the selection, which may be null.
    return if (!selectionModel.hasSelection()) {
      PsiUtilBase.getElementAtCaret(editor)
    }
    else {
      PsiTreeUtil.findElementOfClassAtRange(file, selectionModel.selectionStart, selectionModel.selectionEnd,
                                            PsiElement::class.java)
    }
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    if (editor == null || file == null) return
    val element = findSelectedElement(editor, file) ?: return
    // The two lookups are independent, so when both beans exist for a language the editor path and
    // the chat path both run.
    LLMGenerateTestsSupportBean.forLanguage(element.language)?.let {
      invokeAndOpenEditor(editor, element, it)
    }
    LLMGenerateTestsChatSupportBean.forLanguage(element.language)?.let {
      invokeAndOpenChat(element, it)
    }
  }

  private fun invokeAndOpenEditor(editor: Editor, element: PsiElement, languageSupport: LLMGenerateTestsSupport) {
    val project = element.project
    val aiAssistantScope = AIAssistantServiceScope.getScope(project)
    val elementForTests = languageSupport.getElementForTests(element)
    // On this path a missing element shows a hint, and nothing is logged or launched.
    if (elementForTests == null) {
      HintManager.getInstance().showInformationHint(editor, LLMBundle.message("llm.test.generation.no.element"))
      return
    }
    val language = elementForTests.language
    val logger = CommonLoggerService.getInstance()
    // The activity is logged before the launch and handed to the block along with the logger.
    val activity = logger.logTestGeneration(project, elementForTests, language)
    aiAssistantScope.launch(block = GenerateTestsIntentionInvokeAndOpenEditorClosure(project, logger, activity, elementForTests,
                                                                                      language, languageSupport, this, element))
  }

  /**
   * Renames psiFile to the last segment of testFilePath and adds it to the parent directory,
   * creating that directory if needed; for /p/test/FooTest.kt the file becomes FooTest.kt under
   * /p/test. Returns null if the path has no parent, the directory cannot be found or created, the
   * added element is not a PsiFile, or IncorrectOperationException is thrown.
   */
  internal fun saveFile(testFilePath: Path, psiFile: PsiFile): PsiFile? {
    val testDirectoryPath = testFilePath.parent ?: return null
    val fileName = testFilePath.name
    return try {
      WriteCommandAction.writeCommandAction(psiFile.project)
        .withName(getText())
        .compute<PsiFile?, Throwable> {
          psiFile.name = fileName
          val testDirectoryVirtualFile = VfsUtil.createDirectoryIfMissing(NioPathUtil.toCanonicalPath(testDirectoryPath)) ?: return@compute null
          val testDirectory = psiFile.manager.findDirectory(testDirectoryVirtualFile) ?: return@compute null
          // The element returned by add is the result, not psiFile itself.
          testDirectory.add(psiFile) as? PsiFile
        }
    }
    catch (e: IncorrectOperationException) {
      null
    }
  }

  /**
   * Requires the file to have a document, because the non-null assertion throws otherwise; the
   * editor is created as a viewer and is not released here.
   */
  internal fun createEmptyEditor(file: PsiFile): Editor {
    val virtualFile = file.virtualFile
    val document = file.viewProvider.document!!
    val editor = EditorFactory.getInstance().createEditor(document, file.project, virtualFile, true) as EditorEx
    editor.setFile(virtualFile)
    return editor
  }

  private fun invokeAndOpenChat(element: PsiElement, languageSupport: LLMGenerateTestsChatSupport) {
    val project = element.project
    // Unlike the editor path, no hint is shown when the support object finds no element.
    val elementForTests = languageSupport.getElementForTests(element) ?: return
    val containingFile = elementForTests.containingFile
    val aiAssistantScope = AIAssistantServiceScope.getScope(project)
    aiAssistantScope.launch(block = GenerateTestsIntentionInvokeAndOpenChatClosure(project, languageSupport, elementForTests,
                                                                                    aiAssistantScope, this, containingFile))
  }

  /**
   * Tags the chat with the assistant-tool origin and the unit-test source action, tied to
   * sourceFile.
   */
  internal fun getChatCreationContext(sourceFile: PsiFile): ChatCreationContext = ChatCreationContext(ChatOrigin.AIAssistantTool,
                                                                                                                ChatSessionStorage.SourceAction.GENERATE_UNIT_TESTS,
                                                                                                                sourceFile)

  override fun isBetaFor(language: Language): Boolean {
    // Only the editor-path bean is consulted, so a language with only chat support reports false.
    return LLMGenerateTestsSupportBean.forLanguage(language)?.isBeta ?: return false
  }
}
