/*
 * Tests the EL language support end to end. It covers the lexer's tokens, the parser's tree shapes
 * for precedence, calls, lambdas and incomplete input, the PSI accessors on the resulting nodes,
 * lambda-parameter use scopes and visitor dispatch. Helpers parse text through the registered EL
 * parser definition. tree() prints only composite nodes, those whose type is a field of
 * ELElementTypes, so the expected strings show structure without tokens. errors() collects error
 * descriptions for the recovery cases.
 */
package com.intellij.psi.impl.source.jsp.el

import com.intellij.lang.ASTNode
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lang.PsiBuilderFactory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.TokenType
import com.intellij.psi.jsp.el.ELBinaryExpression
import com.intellij.psi.jsp.el.ELConditionalExpression
import com.intellij.psi.jsp.el.ELElementTypes
import com.intellij.psi.jsp.el.ELElementVisitor
import com.intellij.psi.jsp.el.ELExpression
import com.intellij.psi.jsp.el.ELFunctionCallExpression
import com.intellij.psi.jsp.el.ELGeneratedVisitor
import com.intellij.psi.jsp.el.ELLambdaExpression
import com.intellij.psi.jsp.el.ELSelectExpression
import com.intellij.psi.jsp.el.ELSliceExpression
import com.intellij.psi.jsp.el.ELTokenType
import com.intellij.psi.jsp.el.ELUnaryExpression
import com.intellij.psi.jsp.el.ELVariable
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.tree.IElementType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ELParserTest {
  /** Parses through the parser definition registered for EL, as the host does. */
  private fun parse(text: String): ASTNode {
    val definition = LanguageParserDefinitions.INSTANCE.forLanguage(ELLanguage.INSTANCE)
    // Fails if another definition is registered for EL, since the tests rely on this one.
    assertTrue(definition is ELParserDefinition)
    val builder = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(null), text)
    return definition.createParser(null).parse(definition.fileNodeType, builder)
  }

  /**
   * Direct children, walked through the sibling chain.
   */
  private fun children(node: ASTNode) = generateSequence(node.firstChildNode) { it.treeNext }

  /**
   * Reads every public field of ELElementTypes statically. Any value found there counts as a
   * composite type, and every other node is treated as a token by tree() and expression().
   */
  private val compositeTypes: Set<Any?> = ELElementTypes::class.java.fields.map { it.get(null) }.toSet()

  /** The composite nodes only, e.g. SELECT_EXPRESSION(VARIABLE, VARIABLE). */
  private fun tree(node: ASTNode): String {
    val composites = children(node).filter { it.elementType in compositeTypes }.toList()
    val name = node.elementType.toString().removePrefix("EL_")
    // For example a.b prints SELECT_EXPRESSION(VARIABLE, VARIABLE): the EL_ prefix is removed, and
    // a composite without composite children prints its bare name.
    return if (composites.isEmpty()) name else "$name(${composites.joinToString(", ") { tree(it) }})"
  }

  /** The one expression of "${...}". */
  private fun expression(text: String): PsiElement = children(parse(text)).first { it.elementType in compositeTypes }.psi

  /**
   * Depth-first, in document order; an error element contributes its description and is not
   * searched further.
   */
  private fun errors(node: ASTNode): List<String> = children(node).flatMap { child ->
    if (child.elementType == TokenType.ERROR_ELEMENT) sequenceOf((child.psi as PsiErrorElement).errorDescription) else errors(child).asSequence()
  }.toList()

  private fun tokens(text: String): List<Pair<IElementType?, String>> {
    val lexer = ELParserDefinition().createLexer(null)
    lexer.start(text)
    val result = ArrayList<Pair<IElementType?, String>>()
    while (lexer.tokenType != null) {
      // Whitespace tokens are dropped, so the expectations list only meaningful tokens.
      if (lexer.tokenType != TokenType.WHITE_SPACE) result += lexer.tokenType to text.substring(lexer.tokenStart, lexer.tokenEnd)
      lexer.advance()
    }
    return result
  }

  @Test
  fun `parses an EL holder into a tree of EL expressions`() {
    val root = parse("\${a.b + 1 > 2 ? x : fn:len(y)}")
    assertEquals(emptyList<String>(), errors(root))
    val conditional = children(root).first { it.elementType == ELElementTypes.EL_CONDITIONAL_EXPRESSION }.psi as ELConditionalExpression
    // Precedence from tightest: select a.b, then +, then >, then ?:. fn:len(y) is a call whose
    // namespace and name are separate variables.
    assertEquals("CONDITIONAL_EXPRESSION(BINARY_RELATIONAL_EXPRESSION(BINARY_ADDITION_EXPRESSION(SELECT_EXPRESSION(VARIABLE, VARIABLE), " +
                 "LITERAL_EXPRESSION), LITERAL_EXPRESSION), VARIABLE, FUNCTION_CALL_EXPRESSION(VARIABLE, VARIABLE, PARAMETER_LIST(VARIABLE)))",
                 tree(conditional.node))
    val call = conditional.getElse() as ELFunctionCallExpression
    assertEquals("fn", call.namespace.name)
    assertEquals("len", call.functionName)
    assertEquals("(y)", call.parameterList.text)
    assertEquals("x", (conditional.getThen() as ELVariable).name)
  }

  @Test
  fun `lexer takes the longest operator and tells keywords, numbers and strings apart`() {
    // Longest match: >= and += are single tokens, not > or + followed by =. 1.5e3 is one float,
    // and the backslash-escaped quote stays inside the single-quoted string.
    assertEquals(listOf(ELTokenType.JSF_EL_START to "#{", ELTokenType.JSP_EL_IDENTIFIER to "a", ELTokenType.JSP_EL_GE to ">=",
                        ELTokenType.JSP_EL_FLOATING_POINT_LITERAL to "1.5e3", ELTokenType.JSP_EL_AND to "and", ELTokenType.JSP_EL_NOT to "!",
                        ELTokenType.JSP_EL_EMPTY to "empty", ELTokenType.JSP_EL_STRING_LITERAL to "'it\\'s'", ELTokenType.JSP_EL_PLUS_EQ to "+=",
                        ELTokenType.JSP_EL_INTEGER_LITERAL to "42", ELTokenType.JSP_EL_ARROW to "->", ELTokenType.JSP_EL_RBRACE to "}"),
                 tokens("#{a >= 1.5e3 and !empty 'it\\'s' += 42 ->}"))
    // Backslash-escaped double quotes form their own literal type, and the .size after it still
    // lexes as a dot and an identifier.
    assertEquals(listOf(ELTokenType.JSP_EL_ESCAPED_STRING_LITERAL to "\\\"x\\\"", ELTokenType.JSP_EL_DOT to ".",
                        ELTokenType.JSP_EL_IDENTIFIER to "size"),
                 tokens("\\\"x\\\".size"))
    // An unterminated string runs to the end of the text as one string literal.
    assertEquals(listOf(ELTokenType.JSP_EL_STRING_LITERAL to "\"open"), tokens("\"open"))
  }

  @Test
  fun `operators group by priority and binary nodes expose operands and sign`() {
    val sum = expression("\${a + b * -c}") as ELBinaryExpression
    // * binds tighter than +, and unary minus binds tighter than *.
    assertEquals("BINARY_ADDITION_EXPRESSION(VARIABLE, BINARY_MULTIPLY_EXPRESSION(VARIABLE, UNARY_EXPRESSION(VARIABLE)))", tree(sum.node))
    assertEquals("a", sum.lOperand.text)
    assertEquals("b * -c", sum.rOperand.text)
    assertEquals(ELTokenType.JSP_EL_PLUS, sum.operationSign)
    val unary = (sum.rOperand as ELBinaryExpression).rOperand as ELUnaryExpression
    assertEquals(ELTokenType.JSP_EL_MINUS, unary.operationSign)
    assertEquals("c", unary.elExpression!!.text)

    val chained = expression("\${a ? b : c ? d : e}") as ELConditionalExpression
    // ?: associates to the right: the second condition nests in the else branch.
    assertEquals("CONDITIONAL_EXPRESSION(VARIABLE, VARIABLE, CONDITIONAL_EXPRESSION(VARIABLE, VARIABLE, VARIABLE))", tree(chained.node))
    // Indexing a list literal gives a slice whose source is the list construction.
    assertEquals("SLICE_EXPRESSION(LIST_CONSTRUCTION_EXPRESSION(DATA_LIST(LITERAL_EXPRESSION, LITERAL_EXPRESSION)), LITERAL_EXPRESSION)",
                 tree(expression("\${[1, 2][0]}").node))
    // A call on obj.m becomes a method call whose callee is the select expression.
    assertEquals("METHOD_CALL_EXPRESSION(SELECT_EXPRESSION(VARIABLE, VARIABLE), PARAMETER_LIST(LITERAL_EXPRESSION))",
                 tree(expression("\${obj.m(1)}").node))
    // and binds tighter than or.
    assertEquals("BINARY_OR_EXPRESSION(VARIABLE, BINARY_AND_EXPRESSION(VARIABLE, VARIABLE))", tree(expression("\${a or b and c}").node))
  }

  @Test
  fun `incomplete expressions keep their node and report what was expected`() {
    val incomplete = parse("\${a +}")
    // The missing right operand is reported at the closing brace.
    assertEquals(listOf("<expression> expected, got '}'"), errors(incomplete))
    val sum = expression("\${a +}") as ELBinaryExpression
    assertEquals("a", sum.lOperand.text)
    // The binary node is still built, with a null right operand.
    assertNull(sum.rOperand)

    val unclosed = parse("\${(a}")
    // The parenthesized node is kept despite the missing ')', and the single error names it.
    assertEquals("PARENTHESIZED_EXPRESSION(VARIABLE)", tree(children(unclosed).first { it.elementType in compositeTypes }))
    assertTrue(errors(unclosed).single().contains("')'"))

    val conditional = expression("\${a ? b}") as ELConditionalExpression
    assertEquals("b", conditional.getThen()!!.text)
    // A conditional without ':' keeps its then branch and has no else.
    assertNull(conditional.getElse())

    // what follows a complete expression is taken into an error, up to the end
    val rest = parse("\${ a b }")
    // a is already a complete expression, so the error is raised at b, and the root's last child
    // holds the rest: b and the closing brace.
    assertTrue(errors(rest).last().endsWith("got 'b'"))
    assertEquals("b }", children(rest).last().text)
  }

  @Test
  fun `lambda parameters, selects, slices and names`() {
    val lambda = expression("#{(x, y) -> x + y}") as ELLambdaExpression
    // Parenthesized parameters come out in declaration order.
    assertEquals(listOf("x", "y"), lambda.variables.map { it.name })
    // A single parameter may go without parentheses.
    assertEquals(listOf("x"), (expression("\${x -> x * 2}") as ELLambdaExpression).variables.map { it.name })

    val select = expression("\${bean.items}") as ELSelectExpression
    assertEquals("bean", select.from.text)
    assertEquals("items", select.field!!.name)
    val slice = expression("\${list[i]}") as ELSliceExpression
    assertEquals("list", slice.from.text)
    assertEquals("i", slice.index!!.text)

    val variable = expression("\${count}") as ELVariable
    // setName renames in place and returns the same element.
    assertSame(variable, variable.setName("total"))
    assertEquals("total", variable.name)
    // toString gives the PSI class name, not the text.
    assertEquals("ELVariable", variable.toString())
    assertEquals("ELBinaryExpression", expression("\${a or b}").toString())
  }

  @Test
  fun `a lambda parameter is used only inside its lambda`() {
    val lambda = expression("\${x -> x + y}") as ELLambdaExpression
    val sum = lambda.node.findChildByType(ELElementTypes.EL_BINARY_ADDITION_EXPRESSION)!!.psi as ELBinaryExpression
    val x = sum.lOperand as ELVariable
    val y = sum.rOperand as ELVariable
    // x is the lambda's parameter, so its use scope is the lambda alone. y is free, so its scope
    // lies elsewhere.
    assertSame(lambda, (ELParserUtil.getUseScope(x) as LocalSearchScope).scope.single())
    assertTrue((ELParserUtil.getUseScope(y) as LocalSearchScope).scope.single() !== lambda)
  }

  @Test
  fun `visitors get the callback of the node type or the general one`() {
    val visited = ArrayList<String>()
    // Overrides the specific callbacks for binary expressions and variables.
    val generated = object : ELGeneratedVisitor() {
      override fun visitELBinaryExpression(expression: ELBinaryExpression) { visited += "binary ${expression.text}" }
      override fun visitELVariable(o: ELVariable) { visited += "variable ${o.text}" }
    }
    // Overrides no variable callback, so a variable falls through to the general
    // visitELExpression.
    val plain = object : ELElementVisitor() {
      override fun visitELExpression(expression: ELExpression) { visited += "expression ${expression.text}" }
      override fun visitELBinaryExpression(expression: ELBinaryExpression) { visited += "plain binary ${expression.text}" }
    }
    val sum = expression("\${a + b}")
    sum.accept(generated)
    (sum as ELBinaryExpression).lOperand.accept(generated)
    sum.accept(plain)
    sum.lOperand.accept(plain)
    // The order follows the accept calls: the generated visitor's two specific callbacks, then the
    // plain visitor's binary callback and its general fallback for a.
    assertEquals(listOf("binary a + b", "variable a", "plain binary a + b", "expression a"), visited)
  }

  @Test
  fun `an expression parsed on its own becomes the node of its kind`() {
    val definition = ELParserDefinition()
    // Parses with the given root type instead of the file node type.
    fun parseAs(type: IElementType, text: String): ASTNode {
      val builder = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(null), text)
      return ELParser().parse(type, builder)
    }
    val sum = parseAs(ELElementTypes.EL_EXPRESSION, "a + b")
    // Asked for a plain EL_EXPRESSION, the parser returns the addition node itself rather than a
    // wrapper.
    assertEquals(ELElementTypes.EL_BINARY_ADDITION_EXPRESSION, sum.elementType)
    assertEquals("BINARY_ADDITION_EXPRESSION(VARIABLE, VARIABLE)", tree(sum))
    val parameters = parseAs(ELElementTypes.EL_PARAMETER_LIST, "(1, x)")
    // A parameter-list root type yields the list node directly, holding a literal and a variable.
    assertEquals("PARAMETER_LIST(LITERAL_EXPRESSION, VARIABLE)", tree(parameters))
  }
}
