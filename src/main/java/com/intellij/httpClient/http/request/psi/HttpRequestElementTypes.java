/*
 * Declares one shared IElementType per node and token kind of the .http syntax tree, and maps
 * parsed nodes to PSI objects. Composite kinds are HttpRequestCompositeElementType and tokens are
 * HttpRequestTokenType, so the two can also be told apart by class. Factory.createElement takes an
 * AST node, compares its type by reference against these constants and returns the matching Impl
 * class wrapping that node. Reference comparison works because each constant is created once, in
 * this interface. A new composite kind needs both a constant here and a branch in the factory, or
 * parsing it fails.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.psi.impl.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * Token and node types of the .http syntax tree; {@link Factory} makes the PSI element of a node.
 */
public interface HttpRequestElementTypes {
  /**
   * Composite node types follow; each debug name string equals its field name, which is the text
   * that tree dumps show.
   */
  IElementType REQUEST_BLOCK = new HttpRequestCompositeElementType("REQUEST_BLOCK");
  IElementType REQUEST = new HttpRequestCompositeElementType("REQUEST");
  IElementType METHOD = new HttpRequestCompositeElementType("METHOD");
  IElementType REQUEST_TARGET = new HttpRequestCompositeElementType("REQUEST_TARGET");
  IElementType SCHEME = new HttpRequestCompositeElementType("SCHEME");
  IElementType HOST = new HttpRequestCompositeElementType("HOST");
  IElementType PORT = new HttpRequestCompositeElementType("PORT");
  IElementType PATH_ABSOLUTE = new HttpRequestCompositeElementType("PATH_ABSOLUTE");
  IElementType QUERY = new HttpRequestCompositeElementType("QUERY");
  IElementType QUERY_PARAMETER = new HttpRequestCompositeElementType("QUERY_PARAMETER");
  IElementType QUERY_PARAMETER_KEY = new HttpRequestCompositeElementType("QUERY_PARAMETER_KEY");
  IElementType QUERY_PARAMETER_VALUE = new HttpRequestCompositeElementType("QUERY_PARAMETER_VALUE");
  IElementType HEADER_FIELD = new HttpRequestCompositeElementType("HEADER_FIELD");
  IElementType HEADER_FIELD_NAME = new HttpRequestCompositeElementType("HEADER_FIELD_NAME");
  IElementType HEADER_FIELD_VALUE = new HttpRequestCompositeElementType("HEADER_FIELD_VALUE");
  /**
   * The group node that HttpMultipartField.getRequestMessagesGroup returns.
   */
  IElementType REQUEST_MESSAGES_GROUP = new HttpRequestCompositeElementType("REQUEST_MESSAGES_GROUP");
  /**
   * Built as HttpMessageBodyImpl, whose interface HttpMessageBody is a language-injection host.
   */
  IElementType MESSAGE_BODY = new HttpRequestCompositeElementType("MESSAGE_BODY");
  /**
   * The separator line node that HttpMessageBody.getRequestMessageSeparator returns.
   */
  IElementType REQUEST_MESSAGE_SEPARATOR = new HttpRequestCompositeElementType("REQUEST_MESSAGE_SEPARATOR");
  IElementType INPUT_FILE = new HttpRequestCompositeElementType("INPUT_FILE");
  /**
   * One node type shared by every getFilePath accessor, on input files, difference files and
   * handler script descriptors alike.
   */
  IElementType FILE_PATH = new HttpRequestCompositeElementType("FILE_PATH");
  IElementType MULTIPART_MESSAGE = new HttpRequestCompositeElementType("MULTIPART_MESSAGE");
  IElementType MULTIPART_FIELD = new HttpRequestCompositeElementType("MULTIPART_FIELD");
  IElementType FORM_URLENCODED_BODY = new HttpRequestCompositeElementType("FORM_URLENCODED_BODY");
  /**
   * Has no PSI interface of its own; the factory maps it to HttpQueryParameterImpl, the same class
   * as QUERY_PARAMETER, so form and query parameters share one API.
   */
  IElementType FORM_URLENCODED_PARAMETER = new HttpRequestCompositeElementType("FORM_URLENCODED_PARAMETER");
  IElementType OUTPUT_FILE = new HttpRequestCompositeElementType("OUTPUT_FILE");
  /**
   * Kept apart from FILE_PATH because its presentable path needs a substitutor.
   */
  IElementType OUTPUT_FILE_PATH = new HttpRequestCompositeElementType("OUTPUT_FILE_PATH");
  IElementType DIFFERENCE_FILE = new HttpRequestCompositeElementType("DIFFERENCE_FILE");
  IElementType RESPONSE_HANDLER = new HttpRequestCompositeElementType("RESPONSE_HANDLER");
  /**
   * Built as HttpPreRequestHandlerImpl, whose interface extends HttpHandlerScriptDescriptor.
   */
  IElementType PRE_REQUEST_HANDLER = new HttpRequestCompositeElementType("PRE_REQUEST_HANDLER");
  IElementType SCRIPT_BODY = new HttpRequestCompositeElementType("SCRIPT_BODY");
  /**
   * Plain variable node, separate from DYNAMIC_VARIABLE; HttpHost lists the two kinds in separate
   * lists.
   */
  IElementType VARIABLE = new HttpRequestCompositeElementType("VARIABLE");
  IElementType DYNAMIC_VARIABLE = new HttpRequestCompositeElementType("DYNAMIC_VARIABLE");
  IElementType DYNAMIC_VARIABLE_EXPR = new HttpRequestCompositeElementType("DYNAMIC_VARIABLE_EXPR");
  IElementType DYNAMIC_VARIABLE_REFERENCE = new HttpRequestCompositeElementType("DYNAMIC_VARIABLE_REFERENCE");
  IElementType DYNAMIC_VARIABLE_ARGS = new HttpRequestCompositeElementType("DYNAMIC_VARIABLE_ARGS");
  IElementType DYNAMIC_VARIABLE_ARG = new HttpRequestCompositeElementType("DYNAMIC_VARIABLE_ARG");
  /**
   * File variable declarations, which HttpRequestBlock lists through getFileVariableList.
   */
  IElementType FILE_VARIABLE = new HttpRequestCompositeElementType("FILE_VARIABLE");
  IElementType FILE_VARIABLE_NAME = new HttpRequestCompositeElementType("FILE_VARIABLE_NAME");
  IElementType FILE_VARIABLE_VALUE = new HttpRequestCompositeElementType("FILE_VARIABLE_VALUE");
  /**
   * The node counterpart of the VAR_VALUE_ESCAPED token below.
   */
  IElementType FILE_VARIABLE_ESCAPED_PART = new HttpRequestCompositeElementType("FILE_VARIABLE_ESCAPED_PART");

  /**
   * Token types follow; they come from the lexer and have no factory branch, so passing one to
   * createElement throws.
   */
  IElementType REQUEST_SEPARATOR = new HttpRequestTokenType("REQUEST_SEPARATOR");
  IElementType LINE_COMMENT = new HttpRequestTokenType("LINE_COMMENT");
  IElementType REQUEST_METHOD = new HttpRequestTokenType("REQUEST_METHOD");
  IElementType SCHEME_NAME = new HttpRequestTokenType("SCHEME_NAME");
  IElementType SCHEME_SEPARATOR = new HttpRequestTokenType("SCHEME_SEPARATOR");
  IElementType HOST_VALUE = new HttpRequestTokenType("HOST_VALUE");
  IElementType COLON = new HttpRequestTokenType("COLON");
  IElementType PORT_SEGMENT = new HttpRequestTokenType("PORT_SEGMENT");
  IElementType SEPARATOR = new HttpRequestTokenType("SEPARATOR");
  IElementType SEGMENT = new HttpRequestTokenType("SEGMENT");
  IElementType PERCENT_ESCAPED = new HttpRequestTokenType("PERCENT_ESCAPED");
  IElementType QUESTION = new HttpRequestTokenType("QUESTION");
  IElementType QUERY_NAME = new HttpRequestTokenType("QUERY_NAME");
  IElementType EQUALS = new HttpRequestTokenType("EQUALS");
  IElementType QUERY_VALUE = new HttpRequestTokenType("QUERY_VALUE");
  IElementType AND = new HttpRequestTokenType("AND");
  IElementType FRAGMENT = new HttpRequestTokenType("FRAGMENT");
  IElementType PROTOCOL = new HttpRequestTokenType("PROTOCOL");
  IElementType FIELD_NAME = new HttpRequestTokenType("FIELD_NAME");
  IElementType FIELD_VALUE = new HttpRequestTokenType("FIELD_VALUE");
  IElementType SEMICOLON = new HttpRequestTokenType("SEMICOLON");
  IElementType MESSAGE_TEXT = new HttpRequestTokenType("MESSAGE_TEXT");
  IElementType MESSAGE_BOUNDARY = new HttpRequestTokenType("MESSAGE_BOUNDARY");
  IElementType MESSAGE_SEPARATOR = new HttpRequestTokenType("MESSAGE_SEPARATOR");
  IElementType WAIT_SERVER_OPTION = new HttpRequestTokenType("WAIT_SERVER_OPTION");
  IElementType INPUT_SIGN = new HttpRequestTokenType("INPUT_SIGN");
  IElementType INPUT_FILE_PATH = new HttpRequestTokenType("INPUT_FILE_PATH");
  IElementType OUTPUT_FILE_SIGN = new HttpRequestTokenType("OUTPUT_FILE_SIGN");
  /**
   * Separate from OUTPUT_FILE_SIGN, which is how HttpOutputFile.isForce can tell the two forms
   * apart.
   */
  IElementType FORCE_OUTPUT_FILE_SIGN = new HttpRequestTokenType("FORCE_OUTPUT_FILE_SIGN");
  IElementType OUTPUT_FILE_PATH_PART = new HttpRequestTokenType("OUTPUT_FILE_PATH_PART");
  IElementType DIFFERENCE_SIGN = new HttpRequestTokenType("DIFFERENCE_SIGN");
  IElementType DIFFERENCE_FILE_PATH = new HttpRequestTokenType("DIFFERENCE_FILE_PATH");
  IElementType RESPONSE_HANDLER_SIGN = new HttpRequestTokenType("RESPONSE_HANDLER_SIGN");
  IElementType SCRIPT_START = new HttpRequestTokenType("SCRIPT_START");
  IElementType SCRIPT_BODY_PART = new HttpRequestTokenType("SCRIPT_BODY_PART");
  IElementType SCRIPT_END = new HttpRequestTokenType("SCRIPT_END");
  IElementType LBRACES = new HttpRequestTokenType("LBRACES");
  IElementType RBRACES = new HttpRequestTokenType("RBRACES");
  IElementType IDENTIFIER = new HttpRequestTokenType("IDENTIFIER");
  IElementType LPAREN = new HttpRequestTokenType("LPAREN");
  IElementType RPAREN = new HttpRequestTokenType("RPAREN");
  IElementType COMMA = new HttpRequestTokenType("COMMA");
  IElementType INTEGER = new HttpRequestTokenType("INTEGER");
  IElementType FLOAT = new HttpRequestTokenType("FLOAT");
  IElementType STRING = new HttpRequestTokenType("STRING");
  /**
   * The three file-variable tokens below cover the start of a declaration, its value text and its
   * escape sequences.
   */
  IElementType FILE_VARIABLE_BEGIN = new HttpRequestTokenType("FILE_VARIABLE_BEGIN");
  IElementType FILE_VARIABLE_VALUE_PART = new HttpRequestTokenType("FILE_VARIABLE_VALUE_PART");
  IElementType VAR_VALUE_ESCAPED = new HttpRequestTokenType("VAR_VALUE_ESCAPED");
  /**
   * Its text form is the sign itself, so code can look for it in raw text.
   */
  IElementType DYNAMIC_SIGN = new HttpRequestTokenType("$");

  /**
   * Final with a private constructor, so it serves only as a holder for the static createElement.
   */
  final class Factory {
    private Factory() {
    }

    /**
     * Example: a node of type HOST yields new HttpHostImpl(node). Each composite constant appears
     * in exactly one branch, so the order of the tests changes how soon a match is found but never
     * which class is built.
     */
    public static PsiElement createElement(ASTNode node) {
      // Compared with == below; identity matches exactly the constant instance that the node was
      // created with.
      IElementType type = node.getElementType();
      if (type == REQUEST_BLOCK) return new HttpRequestBlockImpl(node);
      if (type == REQUEST) return new HttpRequestImpl(node);
      if (type == METHOD) return new HttpMethodImpl(node);
      if (type == REQUEST_TARGET) return new HttpRequestTargetImpl(node);
      if (type == SCHEME) return new HttpSchemeImpl(node);
      if (type == HOST) return new HttpHostImpl(node);
      if (type == PORT) return new HttpPortImpl(node);
      if (type == PATH_ABSOLUTE) return new HttpPathAbsoluteImpl(node);
      if (type == QUERY) return new HttpQueryImpl(node);
      if (type == QUERY_PARAMETER) return new HttpQueryParameterImpl(node);
      if (type == QUERY_PARAMETER_KEY) return new HttpQueryParameterKeyImpl(node);
      if (type == QUERY_PARAMETER_VALUE) return new HttpQueryParameterValueImpl(node);
      if (type == HEADER_FIELD) return new HttpHeaderFieldImpl(node);
      if (type == HEADER_FIELD_NAME) return new HttpHeaderFieldNameImpl(node);
      if (type == HEADER_FIELD_VALUE) return new HttpHeaderFieldValueImpl(node);
      if (type == REQUEST_MESSAGES_GROUP) return new HttpRequestMessagesGroupImpl(node);
      if (type == MESSAGE_BODY) return new HttpMessageBodyImpl(node);
      if (type == REQUEST_MESSAGE_SEPARATOR) return new HttpRequestMessageSeparatorImpl(node);
      if (type == INPUT_FILE) return new HttpInputFileImpl(node);
      if (type == FILE_PATH) return new HttpFilePathImpl(node);
      if (type == MULTIPART_MESSAGE) return new HttpMultipartMessageImpl(node);
      if (type == MULTIPART_FIELD) return new HttpMultipartFieldImpl(node);
      if (type == FORM_URLENCODED_BODY) return new HttpFormUrlencodedBodyImpl(node);
      if (type == FORM_URLENCODED_PARAMETER) return new HttpQueryParameterImpl(node);
      if (type == OUTPUT_FILE) return new HttpOutputFileImpl(node);
      if (type == OUTPUT_FILE_PATH) return new HttpOutputFilePathImpl(node);
      if (type == DIFFERENCE_FILE) return new HttpDifferenceFileImpl(node);
      if (type == RESPONSE_HANDLER) return new HttpResponseHandlerImpl(node);
      if (type == PRE_REQUEST_HANDLER) return new HttpPreRequestHandlerImpl(node);
      if (type == SCRIPT_BODY) return new HttpScriptBodyImpl(node);
      if (type == VARIABLE) return new HttpVariableImpl(node);
      if (type == DYNAMIC_VARIABLE) return new HttpDynamicVariableImpl(node);
      if (type == DYNAMIC_VARIABLE_EXPR) return new HttpDynamicVariableExprImpl(node);
      if (type == DYNAMIC_VARIABLE_REFERENCE) return new HttpDynamicVariableReferenceImpl(node);
      if (type == DYNAMIC_VARIABLE_ARGS) return new HttpDynamicVariableArgsImpl(node);
      if (type == DYNAMIC_VARIABLE_ARG) return new HttpDynamicVariableArgImpl(node);
      if (type == FILE_VARIABLE) return new HttpFileVariableImpl(node);
      if (type == FILE_VARIABLE_NAME) return new HttpFileVariableNameImpl(node);
      if (type == FILE_VARIABLE_VALUE) return new HttpFileVariableValueImpl(node);
      if (type == FILE_VARIABLE_ESCAPED_PART) return new HttpFileVariableEscapedPartImpl(node);
      // Any type without a branch ends here, including every token type above, so a composite
      // constant added without a branch makes building that node throw this error.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
