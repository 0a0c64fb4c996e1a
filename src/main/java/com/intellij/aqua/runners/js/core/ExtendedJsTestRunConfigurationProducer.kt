/*
 * Builds Jasmine-style JavaScript test run settings from an editor or project-view context, and
 * pairs each result with the PSI element the configuration belongs to. Each public try method
 * checks for one kind of context: a directory, a suite or test under the caret, or a whole test
 * file. It returns null when the context does not fit. Every settings object a try method returns
 * first passes through fixWorkingDir, which fills a blank working directory by walking up from the
 * context file with guessWorkingDir. Context bundles the element, PSI file, virtual file and
 * template settings that all three builders read.
 */
package com.intellij.aqua.runners.js.core

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.testFramework.JsTestElementPath
import com.intellij.javascript.testFramework.JsTestFileByTestNameIndex
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructure
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder
import com.intellij.javascript.testing.JSTestRunnerManager
import com.intellij.javascript.testing.JsPackageDependentTestRunConfigurationProducer
import com.intellij.javascript.testing.runConfiguration.JsTestRunConfigurationProducer
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSTestFileType
import com.intellij.lang.javascript.psi.util.JSProjectUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Pair

abstract class ExtendedJsTestRunConfigurationProducer<Settings : JsTestRunSettings<Settings>, Configuration : JsTestRunConfiguration<Settings>>(

    pkgNames: List<String>,
    stopPackageNames: List<String>,
    private val configFileNames: List<String>) : JsPackageDependentTestRunConfigurationProducer<Configuration>(pkgNames, stopPackageNames) {


    /**
     * Stops at the first visited directory that holds one of configFileNames, or a package.json
     * that either declares this producer's package or has a test script. Example: for
     * src/a/x.spec.js, where src/package.json has neither and root/package.json declares the
     * package, the walk stops at root, but src is returned.
     */
    private fun guessWorkingDir(project: Project, contextFile: VirtualFile): VirtualFile? {
        // These are mutable holders written inside the walk lambda and read after the walk ends.
        val firstPackageJsonDir = Ref.create<VirtualFile>()
        val basedOnDeclaredDependency = AtomicBoolean(false)
        return JSProjectUtil.processDirectoriesUpToContentRootAndFindFirst(project, contextFile) { dir: VirtualFile ->

            val defaultConfigFile: VirtualFile? = configFileNames
                .asSequence()
                .map { name: String -> dir.findChild(name) }
                .filter { file -> file != null && !file.isDirectory }
                .firstOrNull()

            if (defaultConfigFile != null) {
                return@processDirectoriesUpToContentRootAndFindFirst dir
            }

            val packageJson = PackageJsonUtil.findChildPackageJsonFile(dir)
            if (packageJson != null) {
                // Only the first package.json directory visited is kept.
                firstPackageJsonDir.setIfNull(dir)
                val data = PackageJsonData.getOrCreate(packageJson)

                // The flag lets the post-walk step below replace this directory with the nearer
                // package.json directory.
                if (JSTestRunnerManager.isDeclaredInPackageJson(data, this)) {
                    basedOnDeclaredDependency.set(true)
                    return@processDirectoriesUpToContentRootAndFindFirst dir
                }

                if (JsTestRunConfigurationProducer.hasTestScript(project, packageJson, data)) {
                    return@processDirectoriesUpToContentRootAndFindFirst dir
                }
            }


            // Returning null continues the walk to the next directory.
            return@processDirectoriesUpToContentRootAndFindFirst null
        }
            .let { workingDir ->
            // When the match came from a declared dependency, the nearest package.json directory wins
            val firstPackageJson = firstPackageJsonDir.get()
            // If the walk found nothing, workingDir is null and the flag is false, so null is
            // returned even when a package.json was seen.
            if (firstPackageJson != null && firstPackageJson != workingDir && basedOnDeclaredDependency.get()) {
                firstPackageJson
            }
            else {
                workingDir
            }
        }
    }

    /**
     * An explicit working directory is never overridden; if guessing fails, the settings come back
     * unchanged.
     */
    private fun fixWorkingDir(settings: Settings, contextFileOrDir: VirtualFile, project: Project): Settings {
        return if (settings.workingDir.isBlank()) guessWorkingDir(project, contextFileOrDir).let { f ->
            f?.let { settings.builder().workingDir(it.path).build() } ?: settings
        }
        else {
            settings
        }
    }

    fun tryBuildDirectorySettings(context: Context<Settings>): Pair<Settings, PsiElement>? {
        val element = context.element
        if (element is PsiDirectory) {
            val file = context.file
            val project = element.getProject()
            // The guessed project root runs every test (ALL scope) without checking the index;
            // other directories need indexed Jasmine tests.
            if (file == ProjectUtil.guessProjectDir(project)) {

                val settings = context.templateRunSettings.builder()
                    .scope { s -> s.kind(JsTestRunScopeKind.ALL) }
                    .build()

                return Pair(fixWorkingDir(settings, context.file, element.project), element)
            }
            else {
                // A directory with no indexed Jasmine tests yields no settings, so another
                // producer or context can apply.
                return if (!JsTestFileByTestNameIndex.hasJasmineTestsUnderDirectory(element.project, context.file)) {
                    null
                }
                else {
                    val settings = context.templateRunSettings.builder()
                        .scope { s -> s.kind(JsTestRunScopeKind.DIRECTORY).testDirectoryPath(context.file.path) }
                        .build()

                    Pair(fixWorkingDir(settings, context.file, element.project), element)
                }
            }
        }
        else {
            return null
        }
    }

    /**
     * Returns null for files and directories, non-JS files, and elements without a text range;
     * otherwise it looks up the suite or test enclosing the element's range in the cached Jasmine
     * structure.
     */
    private fun findContextSuiteOrTestPath(element: PsiElement): JsTestElementPath? {
        if (element is PsiFileSystemItem) {
            return null
        }
        else {
            val file = element.containingFile
            if (file !is JSFile) {
                return null
            }
            else {
                val range = element.textRange
                return if (range == null) null
                else (JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(file) as JasmineFileStructure).findTestElementPath(range)
            }
        }
    }

    fun tryBuildSuiteOrTestSettings(
        context: Context<Settings>
    ): Pair<Settings, PsiElement>? {

        return findContextSuiteOrTestPath(context.element)
            ?.let { testPath ->
                val builder = context.templateRunSettings.builder()
                // The test file path is set on its own first, so both branches below keep it when
                // they set kind and names.
                builder.scope = builder.scope.builder().testFilePath(context.file.path).build()
                builder.scope = builder.scope.let { s: JsTestRunScope ->
                        val testName = testPath.testName
                        // A null test name means the range sits in a suite: for describe("A") {
                        // it("b") }, a caret on the suite gives SUITE ["A"], and a caret in the
                        // test gives TEST ["A", "b"].
                        if (testName == null) {
                            s.builder()
                                .kind(JsTestRunScopeKind.SUITE)
                                .testNames(testPath.suiteNames)
                                .build()
                        }
                        else {
                            s.builder()
                                .kind(JsTestRunScopeKind.TEST)
                                .testNames(testPath.suiteNames + testName)
                                .build()
                        }
                    }
                val settings = builder.build()

                // The pair carries the resolved suite or test element, not the original context
                // element.
                Pair(fixWorkingDir(settings, context.file, testPath.testElement.project), testPath.testElement)
            }
    }


    fun tryBuildTestFileSettings(context: Context<Settings>): Pair<Settings, PsiElement>? {
        // A missing or non-JS file makes testFileType null, so only Jasmine test files get past
        // the check below.
        val file = context.psiFile as? JSFile

        val testFileType = file?.testFileType

        if (testFileType == JSTestFileType.JASMINE) {
            val builder = context.templateRunSettings.builder()
            builder.scope = builder.scope.builder()
                .kind(JsTestRunScopeKind.TEST_FILE)
                .testFilePath(context.file.path)
                .build()
            val settings = builder.build()
            // psiFile is non-null here, because the JASMINE match required a JSFile.
            return Pair(fixWorkingDir(settings, context.file, (context.psiFile as JSFile).project), context.psiFile!!)
        }
        return null
    }

    /**
     * file is the virtual file that scope paths and working-directory guesses are based on;
     * psiFile may be null.
     */
    data class Context<Settings : JsTestRunSettings<Settings>>(
        val element: PsiElement,
        val psiFile: PsiFile?,
        val file: VirtualFile,
        val templateRunSettings: Settings)
}
