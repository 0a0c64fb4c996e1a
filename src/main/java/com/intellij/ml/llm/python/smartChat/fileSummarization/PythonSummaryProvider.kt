/*
 * Produces a plain-text outline of a Python file that lists its top-level attributes, functions
 * and classes with character ranges. generateSummary accepts only a PyFile and returns null for
 * any other element. It appends each section to one StringBuilder that the private helpers write
 * into in order. addClassInfo recurses into nested classes and passes the enclosing class, so each
 * nested entry is labelled with its outer class.
 */
package com.intellij.ml.llm.python.smartChat.fileSummarization

import com.intellij.ml.llm.smartChat.psiSummarization.LanguageSummaryProvider
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyTargetExpression

class PythonSummaryProvider : LanguageSummaryProvider {

  override fun generateSummary(psiElement: PsiElement): String? {
    val stringBuilder = StringBuilder()
    if (psiElement is PyFile) {
      val attributes = psiElement.topLevelAttributes
      for (attribute in attributes) {
        addAttributeInfo(attribute, stringBuilder)
      }
      // A blank line separates the attributes block from the functions and classes.
      stringBuilder.append("\n")
      val functions = psiElement.topLevelFunctions
      for (function in functions) {
        addFunctionInfo(function, stringBuilder)
      }
      val classes = psiElement.topLevelClasses
      for (clazz in classes) {
        addClassInfo(clazz, null, stringBuilder)
      }
      stringBuilder.append("\n")
      return stringBuilder.toString()
    }
    return null
  }

  private fun addAttributeInfo(attr: PyTargetExpression, stringBuilder: StringBuilder) {
    val attributeRange = attr.textRange
    // Ranges are printed inclusive because endOffset is exclusive: an attribute spanning offsets
    // 10 up to 15 prints [10, 14].
    stringBuilder.append("attribute ${attr.name} (charRange: [${attributeRange.startOffset}, ${attributeRange.endOffset - 1}])\n")
  }

  private fun addFunctionInfo(function: PyFunction, stringBuilder: StringBuilder) {
    val attributeRange = function.textRange
    stringBuilder.append("function ${function.name} (charRange: [${attributeRange.startOffset}, ${attributeRange.endOffset - 1}])\n")
  }

  private fun addClassInfo(pyClass: PyClass, outerClass: PyClass?, stringBuilder: StringBuilder) {
    val classRange = pyClass.textRange
    // Only recursive calls supply an outer class; top-level classes pass null and get no label.
    val insideInfo = if (outerClass != null) "inside ${outerClass.name} " else ""
    // Class info
    stringBuilder.append("\nclass ${pyClass.name} $insideInfo" +
                         "(charRange:[${classRange.startOffset}, ${classRange.endOffset - 1}]) :\n")
    // Class attributes info
    val classAttributes = pyClass.classAttributes
    // Class attributes, instance attributes and methods each follow the same inclusive range
    // format as top-level entries.
    for (attr in classAttributes) {
      val attributeRange = attr.textRange
      stringBuilder.append(
        "class attribute ${attr.name} (charRange: [${attributeRange.startOffset}, ${attributeRange.endOffset - 1}])\n")
    }
    // Instance attributes info
    val instanceAttributes = pyClass.instanceAttributes
    for (attr in instanceAttributes) {
      val attributeRange = attr.textRange
      stringBuilder.append(
        "instance attribute ${attr.name} (charRange: [${attributeRange.startOffset}, ${attributeRange.endOffset - 1}])\n")
    }
    // Method(Function) info
    val methods = pyClass.methods
    for (method in methods) {
      val functionRange = method.textRange
      stringBuilder.append(
        "method ${method.name} (charRange: [${functionRange.startOffset}, ${functionRange.endOffset - 1}])\n")
    }
    // innerClasses info
    val innerClasses = pyClass.nestedClasses
    for (innerClass in innerClasses) {
      // Recursion depth follows nesting depth, so a nested class is listed only after all members
      // of its enclosing class.
      addClassInfo(innerClass, pyClass, stringBuilder)
    }
  }

}
