/*
 * Maps the tokens produced by HttpRequestFileLexer to editor text attribute keys for HTTP request
 * files. The public keys are declared once here, most with a fallback to a default language color,
 * and the color settings page reuses them. A static initializer fills the token-type-to-key map
 * once all keys exist, and getTokenHighlights then only reads it, so highlighting needs no
 * per-instance state. Some keys are never put in that map; in the settings preview they appear
 * only through tagged spans.
 */
package com.intellij.httpClient.http.request.highlighting;

import com.intellij.httpClient.http.request.lexer.HttpRequestFileLexer;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.httpClient.http.request.psi.HttpRequestTokenTypeSets;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.BRACES;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.DOC_COMMENT;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.DOC_COMMENT_TAG;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.DOC_COMMENT_TAG_VALUE;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.GLOBAL_VARIABLE;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.IDENTIFIER;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.KEYWORD;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.LINE_COMMENT;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.METADATA;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.NUMBER;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.OPERATION_SIGN;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.REASSIGNED_LOCAL_VARIABLE;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.STATIC_FIELD;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.STATIC_METHOD;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.STRING;
import static com.intellij.openapi.editor.DefaultLanguageHighlighterColors.VALID_STRING_ESCAPE;
import static com.intellij.openapi.editor.colors.EditorColors.INJECTED_LANGUAGE_FRAGMENT;
import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public class HttpRequestSyntaxHighlighter extends SyntaxHighlighterBase {

    /**
     * Written only by the static block at the end of the class and only read afterwards. The map
     * is declared before the keys, but the filling block must stay below every key declaration,
     * because static initializers run in source order and an earlier block would store null keys.
     */
    private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<>();

    /**
     * Created without a fallback, like the keys for parameter value, port and input file, so it
     * inherits no default color and stays plain unless a color scheme defines it.
     */
    public static final TextAttributesKey HTTP_REQUEST_PARAMETER_NAME =
            createTextAttributesKey("HTTP_REQUEST_PARAMETER_NAME");
    public static final TextAttributesKey HTTP_REQUEST_PARAMETER_VALUE =
            createTextAttributesKey("HTTP_REQUEST_PARAMETER_VALUE");
    public static final TextAttributesKey HTTP_REQUEST_PORT =
            createTextAttributesKey("HTTP_REQUEST_PORT");
    /**
     * The second argument is the fallback key, whose attributes apply when a scheme does not
     * define this key. Here the fallback is the static field color.
     */
    public static final TextAttributesKey HTTP_HEADER_FIELD_NAME =
            createTextAttributesKey("HTTP_HEADER_FIELD_NAME", STATIC_FIELD);
    public static final TextAttributesKey HTTP_HEADER_FIELD_VALUE =
            createTextAttributesKey("HTTP_HEADER_FIELD_VALUE", IDENTIFIER);
    /**
     * This key, the doc comment tag, request name, script and file variable name keys are not put
     * in ATTRIBUTES, so getTokenHighlights never returns them.
     */
    public static final TextAttributesKey HTTP_REQUEST_COMMENT =
            createTextAttributesKey("HTTP_REQUEST_COMMENT", DOC_COMMENT);
    /**
     * The external name differs from the field name. Schemes store settings under the external
     * name, so that string, not the field name, identifies the saved colors.
     */
    public static final TextAttributesKey HTTP_REQUEST_METHOD_TYPE =
            createTextAttributesKey("HTTP_REQUEST_KEYWORD", KEYWORD);
    public static final TextAttributesKey HTTP_REQUEST_SEPARATOR =
            createTextAttributesKey("HTTP_REQUEST_SEPARATOR", LINE_COMMENT);

    /**
     * Also stored under an external name that differs from the field name, and shares its fallback
     * with the script key, so by default both look alike.
     */
    public static final TextAttributesKey HTTP_REQUEST_BODY =
            createTextAttributesKey("HTTP_REQUEST_MESSAGE_BODY", INJECTED_LANGUAGE_FRAGMENT);

    /**
     * The static block assigns this key to the output-file signs as well, so changing it recolors
     * both input and output redirection signs.
     */
    public static final TextAttributesKey HTTP_REQUEST_INPUT_SIGN =
            createTextAttributesKey("HTTP_REQUEST_INPUT_SIGN", OPERATION_SIGN);
    public static final TextAttributesKey HTTP_REQUEST_INPUT_FILE =
            createTextAttributesKey("HTTP_REQUEST_INPUT_FILE");
    public static final TextAttributesKey HTTP_REQUEST_DIFFERENCE_SIGN =
            createTextAttributesKey("HTTP_REQUEST_DIFFERENCE_SIGN", OPERATION_SIGN);
    public static final TextAttributesKey HTTP_REQUEST_DIFFERENCE_FILE =
            createTextAttributesKey("HTTP_REQUEST_DIFFERENCE_FILE", STATIC_METHOD);

    public static final TextAttributesKey HTTP_REQUEST_MULTIPART_BOUNDARY =
            createTextAttributesKey("HTTP_REQUEST_MULTIPART_BOUNDARY", DOC_COMMENT_TAG_VALUE);

    /**
     * Applied in the static block to the IDENTIFIER element type.
     */
    public static final TextAttributesKey HTTP_REQUEST_ENVIRONMENT_VARIABLE =
            createTextAttributesKey("HTTP_REQUEST_ENVIRONMENT_VARIABLE", GLOBAL_VARIABLE);
    public static final TextAttributesKey HTTP_REQUEST_VARIABLE_BRACES =
            createTextAttributesKey("HTTP_REQUEST_VARIABLE_BRACES", BRACES);

    public static final TextAttributesKey HTTP_REQUEST_DOC_COMMENT_TAG =
            createTextAttributesKey("HTTP_REQUEST_DOC_COMMENT_TAG", DOC_COMMENT_TAG);
    public static final TextAttributesKey HTTP_REQUEST_NAME =
            createTextAttributesKey("HTTP_REQUEST_NAME", METADATA);

    public static final TextAttributesKey HTTP_REQUEST_ESCAPED_VALUE =
            createTextAttributesKey("HTTP_REQUEST_ESCAPED_VALUE", VALID_STRING_ESCAPE);

    public static final TextAttributesKey HTTP_REQUEST_SCRIPT =
            createTextAttributesKey("HTTP_REQUEST_SCRIPT", INJECTED_LANGUAGE_FRAGMENT);

    /**
     * Falls back to the same keyword color as the method type, so both look alike until a scheme
     * separates them.
     */
    public static final TextAttributesKey HTTP_REQUEST_FILE_VARIABLE_BEGIN =
            createTextAttributesKey("HTTP_REQUEST_FILE_VARIABLE_BEGIN", KEYWORD);
    public static final TextAttributesKey HTTP_REQUEST_FILE_VARIABLE_VALUE =
            createTextAttributesKey("HTTP_REQUEST_FILE_VARIABLE_VALUE", STRING);
    public static final TextAttributesKey HTTP_REQUEST_FILE_VARIABLE_NAME =
            createTextAttributesKey("HTTP_REQUEST_FILE_VARIABLE_NAME", REASSIGNED_LOCAL_VARIABLE);

    /**
     * The static block assigns this key to the STRING element type, and assigns the number key to
     * both INTEGER and FLOAT.
     */
    public static final TextAttributesKey HTTP_REQUEST_DYNAMIC_VARIABLE_STRING =
            createTextAttributesKey("HTTP_REQUEST_DYNAMIC_VARIABLE_STRING", STRING);
    public static final TextAttributesKey HTTP_REQUEST_DYNAMIC_VARIABLE_NUMBER =
            createTextAttributesKey("HTTP_REQUEST_DYNAMIC_VARIABLE_NUMBER", NUMBER);


    @Override
    public @NotNull Lexer getHighlightingLexer() {
        // A fresh lexer on each call means no lexer state is shared between highlighting passes.
        return new HttpRequestFileLexer();
    }

    @Override
    public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
        // An unmapped token type gives null from the map, which pack turns into an empty array, so
        // the token keeps default attributes. A mapped type gives a one-element array.
        return pack(ATTRIBUTES.get(tokenType));
    }


    static {
        // Each call puts every listed token type under the given key. If a type were listed in two
        // calls, the later put would replace the earlier one.
        fillMap(ATTRIBUTES, HTTP_REQUEST_METHOD_TYPE, HttpRequestElementTypes.REQUEST_METHOD);
        fillMap(ATTRIBUTES, HTTP_REQUEST_PORT, HttpRequestElementTypes.PORT_SEGMENT);
        fillMap(ATTRIBUTES, HTTP_REQUEST_PARAMETER_NAME, HttpRequestElementTypes.QUERY_NAME);
        fillMap(ATTRIBUTES, HTTP_REQUEST_PARAMETER_VALUE, HttpRequestElementTypes.QUERY_VALUE);
        fillMap(ATTRIBUTES, HTTP_REQUEST_SEPARATOR, HttpRequestElementTypes.REQUEST_SEPARATOR);
        fillMap(ATTRIBUTES, HTTP_HEADER_FIELD_NAME, HttpRequestElementTypes.FIELD_NAME);
        fillMap(ATTRIBUTES, HTTP_HEADER_FIELD_VALUE, HttpRequestElementTypes.FIELD_VALUE);

        fillMap(ATTRIBUTES, HTTP_REQUEST_BODY, HttpRequestElementTypes.MESSAGE_TEXT);

        // Three sign tokens share one key: the input sign and both output-file signs.
        fillMap(ATTRIBUTES, HTTP_REQUEST_INPUT_SIGN,
                HttpRequestElementTypes.INPUT_SIGN, HttpRequestElementTypes.OUTPUT_FILE_SIGN, HttpRequestElementTypes.FORCE_OUTPUT_FILE_SIGN);
        // Input file paths and output path parts share one key, so the two kinds of path look the
        // same.
        fillMap(ATTRIBUTES, HTTP_REQUEST_INPUT_FILE,
                HttpRequestElementTypes.INPUT_FILE_PATH, HttpRequestElementTypes.OUTPUT_FILE_PATH_PART);
        fillMap(ATTRIBUTES, HTTP_REQUEST_DIFFERENCE_SIGN, HttpRequestElementTypes.DIFFERENCE_SIGN);
        fillMap(ATTRIBUTES, HTTP_REQUEST_DIFFERENCE_FILE, HttpRequestElementTypes.DIFFERENCE_FILE_PATH);
        fillMap(ATTRIBUTES, HTTP_REQUEST_MULTIPART_BOUNDARY, HttpRequestElementTypes.MESSAGE_BOUNDARY);

        fillMap(ATTRIBUTES, HTTP_REQUEST_ENVIRONMENT_VARIABLE, HttpRequestElementTypes.IDENTIFIER);
        // This TokenSet overload takes the set before the key, the reverse of the other calls, and
        // maps every type in VARIABLE_BRACES.
        fillMap(ATTRIBUTES, HttpRequestTokenTypeSets.VARIABLE_BRACES, HTTP_REQUEST_VARIABLE_BRACES);
        // Percent escapes and escaped variable values share the escape key.
        fillMap(ATTRIBUTES, HTTP_REQUEST_ESCAPED_VALUE,
                HttpRequestElementTypes.PERCENT_ESCAPED, HttpRequestElementTypes.VAR_VALUE_ESCAPED);

        // File variable values and the marker that begins a file variable get separate keys. The
        // variable name key is not mapped here.
        fillMap(ATTRIBUTES, HTTP_REQUEST_FILE_VARIABLE_VALUE, HttpRequestElementTypes.FILE_VARIABLE_VALUE_PART);
        fillMap(ATTRIBUTES, HTTP_REQUEST_FILE_VARIABLE_BEGIN, HttpRequestElementTypes.FILE_VARIABLE_BEGIN);

        fillMap(ATTRIBUTES, HTTP_REQUEST_DYNAMIC_VARIABLE_NUMBER,
                HttpRequestElementTypes.INTEGER, HttpRequestElementTypes.FLOAT);
        fillMap(ATTRIBUTES, HTTP_REQUEST_DYNAMIC_VARIABLE_STRING, HttpRequestElementTypes.STRING);
    }
}
