package com.intellij.ruby.llm.testGeneration

import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ruby.llm.context.RubyContextUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import java.nio.file.Path

internal val LOG = logger<RubyLLMGenerateTestsSupport>()

/**
 * The prompts of Ruby test generation: the tests themselves, and the two side requests that choose
 * the test directory and the test file name.
 */
internal object RubyGenerationTestPrompt {

    /**
     * Names the method by its signature (`Shop::Cart#total`) and gives its code; a `_spec.rb` test
     * file asks for RSpec examples, any other for Minitest.
     */
    suspend fun createGeneratingTestPromptForMethod(method: RMethod, testFilePath: Path): String {
        val testFileName = testFilePath.fileName.toString()
        val framework = if (testFileName.endsWith("_spec.rb")) "RSpec" else "Minitest"
        return readAction {
            "Write $framework tests for the Ruby method `${RubyContextUtil.getMethodSignature(method)}` " +
            "defined in `${method.containingFile.name}`. The tests go to `$testFileName`.\n" +
            "Cover the main use case and the edge cases, one case a test, and answer with the whole test file.\n" +
            "```ruby\n${method.text}\n```\n"
        }
    }

    /**
     * Lists the test source roots relative to the project; the answer is one of them or a directory
     * below one, relative to the project, or `<No answer>`.
     */
    suspend fun createPromptForChoosingTestDirectoryPath(
        projectBasePath: String,
        testSourcesRoot: List<VirtualFile>,
        method: RMethod
    ): String {
        val roots = testSourcesRoot.joinToString("\n") { "- " + relativePath(projectBasePath, it.path) }
        val sourcePath = readAction { method.containingFile.virtualFile?.path }?.let { relativePath(projectBasePath, it) }
        return "The project has these test source directories:\n$roots\n" +
               "Which directory should hold the tests of the Ruby method `${readAction { RubyContextUtil.getMethodSignature(method) }}` " +
               "from `$sourcePath`? Answer with the directory path relative to the project and nothing else, " +
               "or with `<No answer>` when none fits."
    }

    /**
     * Asks for the name of the test file alone, after the Ruby naming rules for RSpec and Minitest files.
     */
    suspend fun createPromptForChoosingTestFileName(method: RMethod): String {
        val (signature, fileName) = readAction { RubyContextUtil.getMethodSignature(method) to method.containingFile.name }
        return "Suggest the file name for the tests of the Ruby method `$signature` from `$fileName`, " +
               "as Ruby projects name them (`cart_spec.rb` for RSpec, `test_cart.rb` for Minitest). " +
               "Answer with the file name and nothing else."
    }

    private fun relativePath(basePath: String, path: String): String =
        FileUtil.getRelativePath(basePath, path, '/') ?: path
}
