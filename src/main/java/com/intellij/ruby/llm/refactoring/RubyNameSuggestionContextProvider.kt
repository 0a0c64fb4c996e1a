package com.intellij.ruby.llm.refactoring

import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import com.intellij.ml.llm.core.refactoring.NameSuggestionContextProvider
import com.intellij.ml.llm.core.refactoring.ObjectType
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier

/**
 * Provides context for intelligent variable naming in the Ruby language.
 *
 * This class is responsible for creating contextual information about different types
 * of Ruby code elements (identifiers, methods, classes, etc.) to help with generating
 * meaningful names for variables and other symbols.
 *
 * The class coordinates between specialized context creators for different types of
 * Ruby code elements to build a comprehensive context for name suggestions.
 */
class RubyNameSuggestionContextProvider : NameSuggestionContextProvider {
    /**
     * Every branch reads PSI inside a smart read action, which waits until indexing is finished
     * before building the context.
     */
    override suspend fun getContext(project: Project, element: PsiElement): NameSuggestionContext? {
        return when (element) {
            is RClass -> smartReadAction(project) { createClassNameSuggestionContext(element) }
            is RModule -> smartReadAction(project) { createModuleNameSuggestionContext(element) }
            is RMethod -> smartReadAction(project) {
                // A method defined directly in a class or module is treated as a method; otherwise
                // it is treated as a standalone function with a different context and object type.
                val parentCls = getParentClassOrModule(element)
                if (parentCls != null) createMethodNameSuggestionContext(parentCls, element)
                else createFunctionNameSuggestionContext(element)
            }
            is RIdentifier -> smartReadAction(project, RubyNameSuggestionContextProviderGetContextClosure5(element, this))
            is RConstant -> smartReadAction(project, RubyNameSuggestionContextProviderGetContextClosure6(element, this))
            else -> null
        }
    }

    //region Context Creation Methods

    /**
     * Creates name suggestion context for a constant.
     *
     * @param constant Constant element to create context for
     * @param parentAssignment Assignment expression that contains the constant
     * @return Context for constant naming
     */
    internal fun createConstantNameSuggestionContext(
        constant: RConstant,
        parentAssignment: RAssignmentExpression
    ): NameSuggestionContext {
        // The constant must have a name, or this throws; the same holds for the names dereferenced
        // with !! below.
        val originalName = constant.name!!
        var context = RubyConstantContextUtil.createConstantContext(constant, parentAssignment)
        // The original name is masked in the context so suggestions are not biased by it; for
        // example "MAX = 5; puts MAX" becomes "X = 5; puts X".
        context = replaceOriginalNameInContext(context, originalName, PLACEHOLDER_NAME)

        return NameSuggestionContext(
            PLACEHOLDER_NAME, originalName, ObjectType.CONSTANT, context, SCREAMING_SNAKE_CASE
        )
    }

    /**
     * Creates name suggestion context for a local variable.
     *
     * @param variable Variable element to create context for
     * @param parentAssignment Assignment expression that contains the variable
     * @return Context for variable naming
     */
    internal fun createLocalVariableNameSuggestionContext(
        variable: RIdentifier,
        parentAssignment: RAssignmentExpression
    ): NameSuggestionContext {
        // The context is built around the enclosing assignment, so this applies only to a variable
        // that is being assigned.
        val originalName = variable.name!!
        var context = RubyVariableContextUtil.createLocalVariableContext(variable, parentAssignment)
        context = replaceOriginalNameInContext(context, originalName, PLACEHOLDER_NAME)

        return NameSuggestionContext(
            PLACEHOLDER_NAME, originalName, ObjectType.VARIABLE, context, SNAKE_CASE
        )
    }

    /**
     * Creates name suggestion context for a function argument.
     *
     * @param function Method that contains the argument
     * @param argument Argument to create context for
     * @return Context for function argument naming
     */
    internal fun createFunctionArgumentNameSuggestionContext(
        function: RMethod,
        argument: RArgument
    ): NameSuggestionContext {
        // The argument name is read before the non-null check, which happens when the name is
        // passed to the replacement.
        val originalName = argument.argumentInfo.name
        var context = RubyVariableContextUtil.createFunctionArgumentContext(function)
        context = replaceOriginalNameInContext(context, originalName!!, PLACEHOLDER_NAME)

        return NameSuggestionContext(
            PLACEHOLDER_NAME, originalName, ObjectType.VARIABLE, context, SNAKE_CASE
        )
    }

    /**
     * Creates name suggestion context for a method argument.
     *
     * @param parentCls Class or module that contains the method
     * @param method Method that contains the argument
     * @param argument Argument to create context for
     * @return Context for method argument naming
     */
    internal fun createMethodArgumentNameSuggestionContext(
        parentCls: RContainer,
        method: RMethod,
        argument: RArgument
    ): NameSuggestionContext {
        val originalName = argument.argumentInfo.name
        var context = RubyVariableContextUtil.createMethodArgumentContext(parentCls, method)
        context = replaceOriginalNameInContext(context, originalName!!, PLACEHOLDER_NAME)

        return NameSuggestionContext(
            PLACEHOLDER_NAME, originalName, ObjectType.VARIABLE, context, SNAKE_CASE
        )
    }

    /**
     * Creates name suggestion context for a standalone function.
     *
     * @param function Function to create context for
     * @return Context for function naming
     */
    private fun createFunctionNameSuggestionContext(function: RMethod): NameSuggestionContext {
        val originalName = function.name
        var context = RubyMethodContextUtil.createFunctionContext(function)
        context = replaceOriginalNameInContext(context, originalName, PLACEHOLDER_NAME)

        return NameSuggestionContext(
            PLACEHOLDER_NAME, originalName, ObjectType.FUNCTION, context, SNAKE_CASE
        )
    }

    /**
     * Creates name suggestion context for a method.
     *
     * @param parentCls Class or module that contains the method
     * @param method Method to create context for
     * @return Context for method naming
     */
    private fun createMethodNameSuggestionContext(
        parentCls: RContainer,
        method: RMethod
    ): NameSuggestionContext {
        val originalName = method.name
        var context = RubyMethodContextUtil.createMethodContext(parentCls, method)
        context = replaceOriginalNameInContext(context, originalName, PLACEHOLDER_NAME)

        return NameSuggestionContext(
            PLACEHOLDER_NAME, originalName, ObjectType.METHOD, context, SNAKE_CASE
        )
    }

    /**
     * Creates name suggestion context for a module.
     *
     * @param module Module to create context for
     * @return Context for module naming
     */
    private fun createModuleNameSuggestionContext(module: RModule): NameSuggestionContext {
        // The module's original name is masked like the others; namespace modules are reported as
        // NAMESPACE, all other modules as CLASS.
        val originalName = module.name
        var context = RubyClassModuleContextUtil.createModuleContext(module)
        val context1 = replaceOriginalNameInContext(context, originalName, PLACEHOLDER_NAME)

        return NameSuggestionContext(
            PLACEHOLDER_NAME,
            originalName,
            if (module.isNamespace) ObjectType.NAMESPACE else ObjectType.CLASS,
            context1,
            PASCAL_CASE
        )
    }

    /**
     * Creates name suggestion context for a class.
     *
     * @param cls Class to create context for
     * @return Context for class naming
     */
    private fun createClassNameSuggestionContext(cls: RClass): NameSuggestionContext {
        val originalName = cls.name
        var context = RubyClassModuleContextUtil.createClassContext(cls)
        context = replaceOriginalNameInContext(context, originalName, PLACEHOLDER_NAME)

        return NameSuggestionContext(
            PLACEHOLDER_NAME, originalName, ObjectType.CLASS, context, PASCAL_CASE
        )
    }

    //endregion

    //region Helper Methods

    /**
     * Gets the parent class or module of a method.
     *
     * @param method Method to get parent container for
     * @return Parent container or null if method is not in a class or module
     */
    internal fun getParentClassOrModule(method: RMethod): RContainer? {
        // Only a class or module counts as the parent; any other container, such as the file
        // itself, gives null.
        var parentCls: RContainer? = method.parentContainer
        if (parentCls !is RClass && parentCls !is RModule) {
            parentCls = null
        }

        return parentCls
    }

    /**
     * Replaces all occurrences of the original name with the placeholder in the context.
     *
     * @param context Original context
     * @param originalName Original name to replace
     * @param placeholderName Placeholder name to use as replacement
     * @return Context with original name replaced by placeholder
     */
    private fun replaceOriginalNameInContext(
        context: String,
        originalName: String,
        placeholderName: String
    ): String {
        // The name is escaped so regex characters in it match literally, and word boundaries stop
        // partial matches: for "count", "count + 1" becomes "X + 1" but "counter" stays unchanged.
        // A boundary next to a non-word character such as "?" in a method name may not match as
        // expected.
        val pattern = "\\b" + Regex.escape(originalName) + "\\b"

        // Every whole-word occurrence is replaced, including ones inside strings and comments in
        // the context.
        return context.replace(pattern.toRegex(), placeholderName)
    }
    //endregion

    companion object {
        // Naming convention constants
        const val PASCAL_CASE: String = "PascalCase"
        /**
         * These labels tell the consumer which naming style to apply: variables, arguments and
         * methods use snake case, constants use screaming snake case, and classes and modules use
         * Pascal case.
         */
        const val SNAKE_CASE: String = "snake_case"
        const val SCREAMING_SNAKE_CASE: String = "SCREAMING_SNAKE_CASE"

        // Placeholder name used in contexts
        const val PLACEHOLDER_NAME: String = "X"
    }
}
