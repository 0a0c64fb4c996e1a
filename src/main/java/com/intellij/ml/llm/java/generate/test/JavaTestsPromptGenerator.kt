/*
 * Builds the chat prompt that asks for Java unit tests of one method: a request naming the method
 * and, when it has one, its class, then fixed guidelines, the test class name taken from the
 * chosen test file and a package rule, then the method's whole file in a Java code fence with
 * comments and blank lines removed. It reads PSI, so callers must hold a read lock.
 */
package com.intellij.ml.llm.java.generate.test

import com.intellij.ml.llm.core.chat.context.textWithoutCommentsAndBlankLines
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiMethod
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.nio.file.Path

object JavaTestsPromptGenerator {
  @RequiresReadLock
  fun createPrompt(method: PsiMethod, testFilePath: Path): String {
    val file = method.containingFile
    // A file that is not Java, or one in the default package, gives an empty name and so selects
    // the default-package guideline.
    val packageName = (file as? PsiJavaFile)?.packageName ?: ""
    // The test class is named after the file chosen for it, so FooTest.java holds class FooTest.
    val testClassName = testFilePath.fileName.toString().substringBeforeLast('.')
    val methodName = method.containingClass?.name?.let { "the method `${method.name}` in class `$it`" } ?: "the method `${method.name}`"
    val packageGuideline = if (packageName.isEmpty()) "Put the test class into the default package."
    else "Put the test class into the SAME PACKAGE `$packageName`."

    return buildString {
      appendLine("Write enough unit tests for $methodName in Java.")
      appendLine()
      appendLine("Guideline:")
      appendLine("- Think about SEVERAL TEST CASES and COVER all possible CORNER CASES.")
      appendLine("- Test file should be COMPLETE and COMPILABLE, without need for further actions.")
      appendLine("- Ensure that each test focuses on a single use case to maintain CLARITY and READABILITY.")
      appendLine("- Name the test class `$testClassName`.")
      appendLine("- $packageGuideline")
      appendLine()
      appendLine("File: ${file.name}")
      appendLine("```Java")
      appendLine(file.textWithoutCommentsAndBlankLines.trim())
      appendLine("```")
    }.trim()
  }
}
