/*
 * Fills in a prompt's text using the Velocity template engine. Each call builds a fresh context
 * and binds every variable from the service to its given substitution. A variable with no
 * substitution is bound to an empty string. The template is then evaluated into a string.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.core.variables

import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import org.apache.velocity.VelocityContext
import org.apache.velocity.app.Velocity
import org.apache.velocity.util.StringBuilderWriter

class AIAssistantPromptLibraryVariablesResolver(
  private val promptText: String
) {

  constructor(prompt: AIAssistantPrompt) : this(prompt.content.value)


  fun resolve(substitutions: Map<AIAssistantPromptLibraryVariable, String>): String {
    val out = StringBuilderWriter()
    val context = VelocityContext()
    // Every known variable is bound, not only the mapped ones. Velocity would otherwise print an
    // undefined $VAR literally; binding it to "" makes it render as nothing.
    for (variable in AIAssistantPromptLibraryVariablesService.getInstance().all) {
      val substitution = substitutions[variable]
      if (substitution != null) {
        context.put(variable.toString(), substitution)
        continue
      }
      logger.warn("Resolver for $variable was not found. Will use empty space instead. Nicht gut!")
      context.put(variable.toString(), "")
    }
    // Inserted values are not evaluated as templates again, so a substitution containing
    // $SELECTION stays as literal text.
    Velocity.evaluate(context, out, "", promptText)
    return out.toString()
  }

}
