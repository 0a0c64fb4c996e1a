/*
 * Looks up the JavaScript add-imports template option and the template context types from the
 * extension registry once a host project exists. It then asks the option whether it is visible
 * under different enabled contexts, and flips the option's enabled state on a fresh template.
 */
package com.intellij.lang.javascript.liveTemplates

import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.codeInsight.template.impl.TemplateContext
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TemplateOptionalProcessor
import com.intellij.lang.javascript.liveTemplates.javascript.JSExpressionContextType
import host.HostProject
import host.Registry
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JSAutoImportsOptionProcessorTest {
  // The registered option is shown for a template enabled in a JavaScript context (directly or through its base
  // context), not for one enabled only elsewhere; it switches the template's static-import property
  @Test
  fun `the add-imports option shows for JavaScript-like contexts and switches the template property`() {
    // The project is not referenced again; it is created before any extension list is read.
    HostProject(Files.createTempDirectory("js-template-option"))
    val processor = Registry.extensionList("com.intellij.liveTemplateOptionalProcessor")
      .filterIsInstance<TemplateOptionalProcessor>().single { it is JSAutoImportsOptionProcessor }
    val contexts = Registry.extensionList("com.intellij.liveTemplateContext").map { it as TemplateContextType }
    // A template with key log in group JavaScript; the contexts below are passed separately to
    // isVisible.
    val template = TemplateImpl("log", "JavaScript")

    assertFalse(processor.isVisible(template, TemplateContext()))
    val jsExpression = TemplateContext().apply { setEnabled(contexts.single { it is JSExpressionContextType }, true) }
    assertTrue(processor.isVisible(template, jsExpression))
    // Matched by simple class name because that context type is not imported here.
    val elsewhere = TemplateContext().apply { setEnabled(contexts.single { it.javaClass.simpleName == "HttpRequestEnvironmentTemplateContextType" }, true) }
    assertFalse(processor.isVisible(template, elsewhere))

    // A new template starts with the option off.
    assertFalse(processor.isEnabled(template))
    processor.setEnabled(template, true)
    assertTrue(processor.isEnabled(template))
  }
}
