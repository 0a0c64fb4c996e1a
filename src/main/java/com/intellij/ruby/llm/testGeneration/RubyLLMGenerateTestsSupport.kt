/*
 * Picks a public Ruby method under the caret as the target for generated tests, then decides where
 * the test file goes and builds the generation prompt. getElementForTests filters the caret
 * element, and getTestFilePath takes that method, asks the language model first for a directory
 * under the project and then for a file name, and adds a numeric prefix if the name is already
 * taken. Both model requests go through sendAISideRequest, which gathers the streamed reply into
 * one string. createLLMPrompt takes the same method plus the path that getTestFilePath returned.
 */
package com.intellij.ruby.llm.testGeneration

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.model.llm.prompt.LLMPromptID

import com.intellij.ml.llm.core.LLMGenerateTestsSupport
import com.intellij.ml.llm.core.grazieAPI.sendGrazieChatRequest
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.TestSourcesFilter
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.toCanonicalPath
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.testIntegration.TestFinderHelper

import java.io.File
import java.nio.file.Path

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.VisibilityUtil
import org.jetbrains.plugins.ruby.testing.actions.RubyTestCreator
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner

class RubyLLMGenerateTestsSupport : LLMGenerateTestsSupport {

    /**
     * Prompt ID sent with the directory-choosing request; the file-name request uses the next
     * field.
     */
    private val llmDirectoryPathGenerationPromptID = LLMPromptID("rm.testing.unit-test-directory-path-generation")
    private val llmTestFileNameGenerationPromptID = LLMPromptID("rm.testing.unit-test-file-name-generation")

    /**
     * Returns the nearest enclosing RMethod only when the file is Ruby, lies outside test sources
     * and the caret element is not itself a test. In every other case it returns null, including
     * when the caret is not inside any method.
     */
    override fun getElementForTests(elementAtCaret: PsiElement): PsiElement? {
        val psiFile = elementAtCaret.containingFile ?: return null
        val vFile = psiFile.virtualFile ?: return null
        val project = elementAtCaret.project

        if (RubyVirtualFileScanner.isRubyFile(vFile) &&
            !TestSourcesFilter.isTestSources(vFile, project) &&
            !TestFinderHelper.isTest(elementAtCaret)) {

            val methodPsiElement = PsiTreeUtil.getParentOfType(elementAtCaret, RMethod::class.java) ?: return null
            val visibility = VisibilityUtil.getCurrentPointVisibility(methodPsiElement)
            // Any visibility other than PUBLIC, such as private or protected, yields null, so
            // tests are offered only for public methods.
            return if (visibility != Visibility.PUBLIC) {
                if (LOG.isDebugEnabled) {
                    LOG.debug("Current method under caret is private. Method is \n${methodPsiElement.text}")
                }
                null
            } else {
                if (LOG.isDebugEnabled) {
                    LOG.debug("Element for generating tests:\n${methodPsiElement.text}")
                }
                methodPsiElement
            }
        }
        return null
    }

    override suspend fun getTestFilePath(elementForTests: PsiElement): Path {
        // Throws IllegalArgumentException for anything but an RMethod, which getElementForTests is
        // the only source of.
        require(elementForTests is RMethod) { "Unexpected element for generating tests." }

        // The directory is settled before the file name, because the collision check below needs
        // both.
        val testDirectoryPath = chooseMostSuitableDirectoryPathForTests(elementForTests).toCanonicalPath()

        if (LOG.isDebugEnabled) {
            LOG.debug("Chosen directory path is \n$testDirectoryPath")
        }

        val sourceFileName = generateTestFilename(elementForTests)

        if (LOG.isDebugEnabled) {
            LOG.debug("Generated test filename is \n$sourceFileName")
        }

        // With an existing foo_spec.rb in the directory, this returns 1foo_spec.rb, or
        // 2foo_spec.rb if that also exists.
        val nonConflictFileName = findSequentNonexistentFileName(testDirectoryPath, sourceFileName)

        if (LOG.isDebugEnabled) {
            LOG.debug("Non-conflict test filename is \n$nonConflictFileName")
        }

        return Path.of(testDirectoryPath, nonConflictFileName)
    }

    override suspend fun createLLMPrompt(elementForTests: PsiElement, testFilePath: Path): String {
        require(elementForTests is RMethod) { "Unexpected element for generating tests." }
        return RubyGenerationTestPrompt.createGeneratingTestPromptForMethod(elementForTests, testFilePath)
            .also {
                if (LOG.isDebugEnabled) {
                    LOG.debug("Prompt for generating tests for the method: $it")
                }
            }
    }

    /**
     * Falls back to the containing file's own directory when no module is found or the module has
     * no test source roots. Otherwise it prefers the model's answer and then the first test root.
     */
    private suspend fun chooseMostSuitableDirectoryPathForTests(elementForTests: RMethod): Path {
        val currentFile = elementForTests.containingFile
        val currentDirectory = readAction(
            RubyLLMGenerateTestsSupportChooseMostSuitableDirectoryPathForTestsCurrentDirectoryClosure(currentFile)
        )
        val currentDirectoryPath = currentDirectory.virtualFile.toNioPath()

        val module = readAction(
            RubyLLMGenerateTestsSupportChooseMostSuitableDirectoryPathForTestsModuleClosure(currentDirectory)
        ) ?: return currentDirectoryPath

        val testSourcesRoot = RubyTestCreator.getTestSourceRoots(module)

        if (testSourcesRoot.isEmpty()) {
            if (LOG.isDebugEnabled) {
                LOG.debug("Chose current directory path by default: $currentDirectoryPath")
            }
            return currentDirectoryPath
        }

        val pathChosenByAI = choosePathWithAI(currentDirectory.project, elementForTests, testSourcesRoot)

        val firstTestDirectoryRootPath = testSourcesRoot.firstOrNull()?.toNioPath()

        // Since the empty-root case has already returned, a null model answer resolves here to the
        // first test source root.
        val resultedTestDirectoryPath =  pathChosenByAI ?: firstTestDirectoryRootPath ?: currentDirectoryPath

        if (LOG.isDebugEnabled) {
            LOG.debug("Resulted relative test directory path: ${resultedTestDirectoryPath.toCanonicalPath()}")
        }

        return resultedTestDirectoryPath
    }

    /**
     * Returns null when the project has no base path, when the model answers blank or the literal
     * "<No answer>", or when the answer does not resolve to an existing file on disk.
     */
    private suspend fun choosePathWithAI(
        project: Project,
        elementForTests: RMethod,
        testSourcesRoot: List<VirtualFile>
    ): Path? {
        val projectBasePath = project.basePath ?: return null
        val prompt = RubyGenerationTestPrompt.createPromptForChoosingTestDirectoryPath(
            projectBasePath, testSourcesRoot, elementForTests )
        // The reply is treated as a path relative to the project base, e.g. "spec/models" becomes
        // "<base>/spec/models".
        return sendAISideRequest(project, prompt, llmDirectoryPathGenerationPromptID)
            .also {
                if (LOG.isDebugEnabled) {
                    LOG.debug("Generated relative test directory path: $it")
                }
            }.takeIf { it != "<No answer>" && it.isNotBlank() }
            ?.let { relativePath ->
                val absolutePath = FileUtil.join(projectBasePath, relativePath)
                // findFileByIoFile yields null for a path missing from the local file system, so a
                // directory the model invents is dropped.
                LocalFileSystem.getInstance().findFileByIoFile(File(absolutePath))?.toNioPath()
            }
    }

    /**
     * The model's reply is returned exactly as received, without trimming or checking its
     * extension.
     */
    private suspend fun generateTestFilename(methodForTests: RMethod): String {
        val project = methodForTests.project
        val prompt = RubyGenerationTestPrompt.createPromptForChoosingTestFileName(methodForTests)
        if (LOG.isDebugEnabled) {
            LOG.debug("Prompt for choosing test file name with AI:\n$prompt")
        }
        return sendAISideRequest(project, prompt, llmTestFileNameGenerationPromptID)
            .also {
                if (LOG.isDebugEnabled) {
                    LOG.debug("Generated name for the test: $it")
                }
            }
    }

    // Prefixes the file name with an increasing counter until no such file exists
    private fun findSequentNonexistentFileName(parentPath: String, fileName: String): String {
        // Counter 0 means the unprefixed name is tried first.
        var i = 0
        var file = File(parentPath, fileName)
        while (file.exists()) {
            i++
            file = File(parentPath, "$i$fileName")
        }
        // Only the name is returned; the caller joins it with the directory again.
        return file.name
    }

    /**
     * The prompt is wrapped in a chat and sent with the ChatGPT profile. If sendGrazieChatRequest
     * returns null, nothing is collected and the result is the empty string.
     */
    private suspend fun sendAISideRequest(project: Project, prompt: String, promptID: LLMPromptID): String {
        val llmChat = LLMChat.build(RubyLLMGenerateTestsSupportSendAISideRequestLlmChatClosure(prompt))
        val resultBuilder = StringBuilder()

        sendGrazieChatRequest(
            project,
            promptID,
            llmChat,
            OpenAIProfileIDs.Chat.chatGPT
        )?.collect(RubyLLMGenerateTestsSupportSendAISideRequestClosure2(resultBuilder))

        return resultBuilder.toString()
    }
}
