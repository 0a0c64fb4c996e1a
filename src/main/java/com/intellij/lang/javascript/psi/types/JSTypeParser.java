/*
 * Parses type text by recursive descent, with one cursor, myPos, shared by every method.
 * Precedence runs parseUnion, then parseIntersection, then parsePrefixed (leading ? and !), then
 * parsePostfixed ([], trailing ? and !), then parsePrimary. Parentheses, generic arguments, record
 * members and function parameters call back into parseUnion. A failing method returns null and may
 * leave the cursor anywhere, so the entry points start from position 0 and accept a result only
 * when nothing but whitespace is left. The two speculative readers either restore the cursor
 * themselves (tryParseNamedParameter) or have their caller reset it (tryParseArrowFunction).
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a type written as text, in JSDoc (Closure) notation and the common TypeScript forms:
 * <ul>
 *   <li>names, qualified names and {@code typeof Name}; keywords ({@code string}, {@code any}, {@code *} ...) become their types;</li>
 *   <li>generic arguments {@code Name<T, U>} and {@code Name.<T>}; arrays {@code T[]};</li>
 *   <li>unions {@code A|B} and JSDoc unions {@code (A|B)}, intersections {@code A & B};</li>
 *   <li>nullability {@code ?T}, {@code T?}, {@code !T};</li>
 *   <li>string, number and boolean literals {@code 'a' | "b" | 1 | true};</li>
 *   <li>records {@code {a: T, b?: U, c}};</li>
 *   <li>functions {@code function(this:T, A, B=, ...C): R} and {@code (a: A, b?: B) => R};</li>
 *   <li>in parameter position, optional {@code T=} and rest {@code ...T}.</li>
 * </ul>
 * Text that is not a whole type (tuples, or anything left over) gives null.
 */
public class JSTypeParser {
  /**
   * Matches an optional minus, digits and an optional fraction: "-1.5" and "3" match, ".5" and
   * "1e3" are not read whole.
   */
  private static final Pattern NUMBER_LITERAL = Pattern.compile("-?\\d+(\\.\\d+)?");

  private final @NotNull String myText;
  private final @NotNull JSTypeSource mySource;
  /**
   * Index of the next unread character; every parse method advances it past what it reads.
   */
  private int myPos;

  public JSTypeParser(@NotNull Project project, @NotNull String text, @NotNull JSTypeSource source) {
    myText = text;
    mySource = source;
  }

  public static @Nullable JSType createType(@NotNull Project project, @NotNull String text, @NotNull JSTypeSource source) {
    return createType(project, text, source, false);
  }

  /**
   * @param allowCommentAfterType whether text after the type (a comment that follows it) is left unread instead of failing
   */
  public static @Nullable JSType createType(@NotNull Project project,
                                            @NotNull String text,
                                            @NotNull JSTypeSource source,
                                            boolean allowCommentAfterType) {
    JSTypeParser parser = new JSTypeParser(project, text, source);
    JSType type = parser.parseWholeType();
    // For "string foo", parsing stops after "string" with "foo" left over, so the result is null
    // unless allowCommentAfterType lets the trailing text pass.
    return type != null && (allowCommentAfterType || parser.atEnd()) ? type : null;
  }

  /**
   * The type of a JSDoc tag's type text, which may be written in braces ({@code {string}}).
   */
  public static @Nullable JSType createTypeFromJSDoc(@NotNull Project project, @NotNull String text, @NotNull JSTypeSource source) {
    String trimmed = text.trim();
    // "{string}" becomes "string"; "{a: number}" stays a record; "{{a: number}}" is unwrapped to
    // the record "{a: number}".
    if (trimmed.startsWith("{") && trimmed.endsWith("}") && !looksLikeRecord(trimmed)) {
      trimmed = trimmed.substring(1, trimmed.length() - 1);
    }
    return createType(project, trimmed, source, false);
  }

  /**
   * A parameter type written as text, with its optional ({@code T=}) and rest ({@code ...T}) marks where they are allowed.
   */
  public static @Nullable JSParameterTypeDecorator createParameterType(@NotNull Project project,
                                                                       @NotNull String text,
                                                                       @NotNull JSTypeSource source,
                                                                       boolean allowOptional,
                                                                       boolean allowRest) {
    JSParameterTypeDecorator parameter = new JSTypeParser(project, text.trim(), source).parseParameterType();
    // && binds tighter than ||, so null comes from a failed parse, from an optional mark where
    // none is allowed, or from a rest mark where none is allowed.
    if (parameter == null || parameter.isOptional() && !allowOptional || parameter.isRest() && !allowRest) return null;
    return parameter;
  }

  /**
   * Reads the whole text as a parameter type; null where it is not one.
   */
  public @Nullable JSParameterTypeDecorator parseParameterType() {
    // Starts from the beginning of the text, so the whole text must be one parameter.
    myPos = 0;
    JSParameterTypeDecorator parameter = parseParameter(null);
    skipSpaces();
    return parameter != null && atEnd() ? parameter : null;
  }

  private static boolean looksLikeRecord(@NotNull String text) {
    // "{{a: number}}" is a record in braces; "{a: number}" without inner braces is a record itself only where it has a colon
    // (other than a function's return colon after ")") or comma at the top level.
    String inner = text.substring(1, text.length() - 1).trim();
    // An inner brace means the outer braces only wrap the type, so they are stripped.
    if (inner.startsWith("{")) return false;
    int depth = 0;
    for (int i = 0; i < inner.length(); i++) {
      char c = inner.charAt(i);
      // Brackets of every kind are counted together, so only a colon or comma outside all of them
      // decides. For "{function(): string}", the colon follows "function()", so the text is
      // unwrapped as a function type.
      if (c == '(' || c == '<' || c == '[' || c == '{') depth++;
      else if (c == ')' || c == '>' || c == ']' || c == '}') depth--;
      else if (depth == 0 && (c == ':' && !inner.substring(0, i).trim().endsWith(")") || c == ',')) return true;
    }
    return false;
  }

  private @Nullable JSType parseWholeType() {
    myPos = 0;
    // The union is the lowest-precedence form, so the whole text is read as one union.
    JSType type = parseUnion();
    skipSpaces();
    return type;
  }

  private boolean atEnd() {
    skipSpaces();
    // Skips trailing whitespace first, so "string  " counts as fully read; this also moves the
    // cursor.
    return myPos >= myText.length();
  }

  private @Nullable JSParameterTypeDecorator parseParameter(@Nullable String name) {
    skipSpaces();
    boolean rest = consume("...");
    JSType type;
    skipSpaces();
    // A bare "...", as in "function(...)", has no type of its own and becomes any.
    if (rest && (atEnd() || peek() == ',' || peek() == ')')) {
      type = JSAnyType.get(mySource);
    }
    else {
      type = parseUnion();
      if (type == null) return null;
    }
    skipSpaces();
    // A trailing "=" marks an optional parameter, as in "number=".
    boolean optional = consume("=");
    return new JSParameterTypeDecoratorImpl(name, type, optional, rest, true);
  }

  private @Nullable JSType parseUnion() {
    skipSpaces();
    // A leading "|" is allowed, as in "| 'a' | 'b'".
    consume("|");
    List<JSType> types = new ArrayList<>();
    JSType first = parseIntersection();
    if (first == null) return null;
    types.add(first);
    while (true) {
      skipSpaces();
      // "||" does not separate a union. In "A||B" the union stops after A, so the leftover text
      // makes createType return null.
      if (peek() != '|' || lookingAt("||")) break;
      myPos++;
      JSType next = parseIntersection();
      if (next == null) return null;
      types.add(next);
    }
    // A single member is returned as it is rather than as a one-member union.
    return types.size() == 1 ? first : JSCompositeTypeFactory.createUnionType(mySource, types);
  }

  private @Nullable JSType parseIntersection() {
    List<JSType> types = new ArrayList<>();
    JSType first = parsePrefixed();
    if (first == null) return null;
    types.add(first);
    while (true) {
      skipSpaces();
      // "&&" is not an intersection separator, for the same reason as "||" in unions.
      if (peek() != '&' || lookingAt("&&")) break;
      myPos++;
      JSType next = parsePrefixed();
      if (next == null) return null;
      types.add(next);
    }
    return types.size() == 1 ? first : JSCompositeTypeFactory.createIntersectionType(types, mySource);
  }

  private @Nullable JSType parsePrefixed() {
    skipSpaces();
    if (peek() == '?') {
      myPos++;
      skipSpaces();
      // a lone "?" is the JSDoc unknown type
      if (atTypeEnd()) return JSAnyType.get(mySource);
      JSType type = parsePrefixed();
      return type == null ? null : decorate(type, JSDecoratedType.TypeDecoration.JSDOC_NULLABLE);
    }
    if (peek() == '!') {
      myPos++;
      // No whitespace skip is needed here because parsePrefixed skips it itself, so "! Foo"
      // parses.
      JSType type = parsePrefixed();
      return type == null ? null : decorate(type, JSDecoratedType.TypeDecoration.JSDOC_NOTNULL);
    }
    return parsePostfixed();
  }

  private boolean atTypeEnd() {
    if (myPos >= myText.length()) return true;
    char c = peek();
    return c == ',' || c == ')' || c == '>' || c == '}' || c == ']' || c == '|' || c == '=' || c == '&';
  }

  private @NotNull JSType decorate(@NotNull JSType type, @NotNull JSDecoratedType.TypeDecoration decoration) {
    return new JSDecoratedTypeImpl(mySource, type, EnumSet.of(decoration));
  }

  private @Nullable JSType parsePostfixed() {
    JSType type = parsePrimary();
    if (type == null) return null;
    while (true) {
      skipSpaces();
      // Postfix marks apply left to right: "string[]?" is a nullable array of strings, and
      // "string?[]" is an array of nullable strings.
      if (lookingAt("[]")) {
        myPos += 2;
        type = new JSArrayTypeImpl(type, mySource);
      }
      else if (peek() == '?') {
        myPos++;
        type = decorate(type, JSDecoratedType.TypeDecoration.JSDOC_NULLABLE);
      }
      else if (peek() == '!') {
        myPos++;
        type = decorate(type, JSDecoratedType.TypeDecoration.JSDOC_NOTNULL);
      }
      else {
        return type;
      }
    }
  }

  private @Nullable JSType parsePrimary() {
    skipSpaces();
    if (myPos >= myText.length()) return null;
    char c = peek();
    if (c == '*') {
      myPos++;
      return JSAnyType.get(mySource);
    }
    if (c == '{') return parseRecord();
    // "(" may start an arrow function or a grouped type. The arrow is tried first, and on failure
    // the cursor is reset to just after "(" because tryParseArrowFunction leaves it wherever it
    // stopped. For "(A|B)", the arrow attempt fails for lack of ":" after "A", and the group reads
    // "A|B" and its ")".
    if (c == '(') {
      int start = myPos;
      JSType arrow = tryParseArrowFunction();
      if (arrow != null) return arrow;
      myPos = start + 1;
      JSType inner = parseUnion();
      skipSpaces();
      if (inner == null || !consume(")")) return null;
      return inner;
    }
    if (c == '\'' || c == '"') {
      // The literal runs to the next matching quote, with no escape handling.
      String literal = parseMemberName();
      return literal == null ? null : new JSStringLiteralTypeImpl(literal, false, mySource);
    }
    // The region together with lookingAt anchors the match at the cursor, so "-1" here gives a
    // number literal.
    Matcher number = NUMBER_LITERAL.matcher(myText).region(myPos, myText.length());
    if (number.lookingAt()) {
      myPos = number.end();
      return new JSNumberLiteralTypeImpl(Double.parseDouble(number.group()), false, mySource);
    }
    if (!Character.isJavaIdentifierStart(c)) return null;
    String name = parseQualifiedName();
    if (name == null) return null;
    // "function" and "true"/"false" are read as names first and only then recognised as keywords.
    if (name.equals("function")) return parseJSDocFunction();
    if (name.equals("true") || name.equals("false")) return new JSBooleanLiteralTypeImpl(Boolean.valueOf(name), false, mySource);
    if (name.equals("typeof")) {
      skipSpaces();
      String target = parseQualifiedName();
      // "typeof a.b" names a.b in the static context: the class or constructor itself.
      return target == null ? null : JSNamedTypeFactory.createType(target, mySource, JSTypeContext.STATIC);
    }
    JSType type = JSNamedTypeFactory.createType(name, mySource, JSContext.INSTANCE);
    skipSpaces();
    // Closure's "Array.<string>": parseQualifiedName stopped before the dot because "<" cannot
    // start an identifier, so the dot is skipped and the "<" branch reads the arguments.
    if (lookingAt(".<")) myPos++;
    if (peek() == '<') {
      myPos++;
      List<JSType> arguments = parseTypeList('>');
      if (arguments == null) return null;
      type = new JSGenericTypeImpl(mySource, type, arguments);
    }
    return type;
  }

  /**
   * An immediate closing character gives an empty list, so "Foo<>" is a generic with no arguments.
   * A trailing comma, as in "Foo<A,>", fails because the next parseUnion finds no type.
   */
  private @Nullable List<JSType> parseTypeList(char closing) {
    List<JSType> types = new ArrayList<>();
    skipSpaces();
    if (peek() == closing) {
      myPos++;
      return types;
    }
    while (true) {
      JSType type = parseUnion();
      if (type == null) return null;
      types.add(type);
      skipSpaces();
      if (consume(",")) continue;
      if (peek() == closing) {
        myPos++;
        return types;
      }
      return null;
    }
  }

  private @Nullable String parseQualifiedName() {
    skipSpaces();
    int start = myPos;
    while (myPos < myText.length()) {
      char c = peek();
      // A dot joins the name only when an identifier start follows it: "a.b" is one name, while
      // "Array.<T>" and "T." stop before the dot.
      if (Character.isJavaIdentifierPart(c) || c == '.' && myPos + 1 < myText.length() && Character.isJavaIdentifierStart(myText.charAt(myPos + 1))) {
        myPos++;
      }
      else {
        break;
      }
    }
    return myPos > start ? myText.substring(start, myPos) : null;
  }

  private @Nullable JSType parseRecord() {
    myPos++;
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    skipSpaces();
    // "{}" is an empty record.
    if (consume("}")) return new JSRecordTypeImpl(mySource, members);
    while (true) {
      skipSpaces();
      String name = parseMemberName();
      if (name == null) return null;
      skipSpaces();
      boolean optional = consume("?");
      skipSpaces();
      // A member with no ":" keeps a null type, as in "{c}". Commas and semicolons both separate
      // members, and a separator right before "}" is accepted.
      JSType type = null;
      if (consume(":")) {
        type = parseUnion();
        if (type == null) return null;
      }
      members.add(new PropertySignatureImpl(name, type, optional, false));
      skipSpaces();
      if (consume(",") || consume(";")) {
        skipSpaces();
        if (consume("}")) return new JSRecordTypeImpl(mySource, members);
        continue;
      }
      if (consume("}")) return new JSRecordTypeImpl(mySource, members);
      return null;
    }
  }

  private @Nullable String parseMemberName() {
    char c = peek();
    if (c == '\'' || c == '"') {
      // An unterminated quote fails the whole parse.
      int end = myText.indexOf(c, myPos + 1);
      if (end < 0) return null;
      String name = myText.substring(myPos + 1, end);
      myPos = end + 1;
      return name;
    }
    int start = myPos;
    while (myPos < myText.length() && (Character.isJavaIdentifierPart(peek()))) myPos++;
    return myPos > start ? myText.substring(start, myPos) : null;
  }

  private @Nullable JSType parseJSDocFunction() {
    skipSpaces();
    if (!consume("(")) return null;
    List<JSParameterTypeDecorator> parameters = new ArrayList<>();
    JSType thisType = null;
    skipSpaces();
    if (!consume(")")) {
      while (true) {
        skipSpaces();
        // Both "this:" and "new:" set the same this type; the cursor skips 5 or 4 characters to
        // match the prefix.
        if (lookingAt("this:") || lookingAt("new:")) {
          myPos += lookingAt("this:") ? 5 : 4;
          JSType type = parseUnion();
          if (type == null) return null;
          thisType = type;
        }
        else {
          // the TypeScript service writes its parameters named: function (a: A, b?: B): R
          JSParameterTypeDecorator parameter = tryParseNamedParameter();
          // Falls back to an unnamed JSDoc parameter when the text is not "name: Type".
          if (parameter == null) parameter = parseParameter(null);
          if (parameter == null) return null;
          parameters.add(parameter);
        }
        skipSpaces();
        if (consume(",")) continue;
        if (consume(")")) break;
        return null;
      }
    }
    skipSpaces();
    JSType returnType = null;
    if (consume(":")) {
      // The return type is read without unions. In "function(): A|B" the function returns A, and
      // the outer parseUnion then makes the union of that function and B.
      returnType = parsePrefixed();
      if (returnType == null) return null;
    }
    return new JSFunctionTypeImpl(mySource, parameters, returnType, thisType);
  }

  /**
   * {@code a: A}, {@code b?: B} or {@code ...c: C[]}; null, with the position restored, when the text is no named parameter.
   */
  private @Nullable JSParameterTypeDecorator tryParseNamedParameter() {
    // On failure the cursor goes back here, undoing any "...", name and "?" read. For "string",
    // the name is read but no ":" follows, so parseParameter reads it again as a type.
    int start = myPos;
    boolean rest = consume("...");
    skipSpaces();
    String name = parseMemberName();
    skipSpaces();
    boolean optional = consume("?");
    skipSpaces();
    if (name != null && consume(":")) {
      JSType type = parseUnion();
      if (type != null) return new JSParameterTypeDecoratorImpl(name, type, optional, rest, true);
    }
    myPos = start;
    return null;
  }

  /**
   * {@code (a: A, b?: B, ...c: C[]) => R}; restores nothing itself, the caller resets the position when this gives null.
   */
  private @Nullable JSType tryParseArrowFunction() {
    // Skips the "(" that parsePrimary saw; on any null return the cursor is left mid-text for the
    // caller to reset.
    myPos++;
    List<JSParameterTypeDecorator> parameters = new ArrayList<>();
    JSType thisType = null;
    skipSpaces();
    if (!consume(")")) {
      while (true) {
        skipSpaces();
        boolean rest = consume("...");
        skipSpaces();
        String name = parseMemberName();
        if (name == null) return null;
        skipSpaces();
        boolean optional = consume("?");
        skipSpaces();
        if (!consume(":")) return null;
        JSType type = parseUnion();
        if (type == null) return null;
        // A parameter named "this" gives the function's this type instead of a parameter;
        // "...this" stays a parameter.
        if (name.equals("this") && !rest) {
          thisType = type;
        }
        else {
          parameters.add(new JSParameterTypeDecoratorImpl(name, type, optional, rest, true));
        }
        skipSpaces();
        if (consume(",")) continue;
        if (consume(")")) break;
        return null;
      }
    }
    skipSpaces();
    // Without "=>", "(a: A)" is no arrow function; the grouped reading then fails too, because ":"
    // follows "a" instead of ")".
    if (!consume("=>")) return null;
    // Unlike the JSDoc form, the return type takes the whole union: "(a: A) => B | C" returns B|C.
    JSType returnType = parseUnion();
    if (returnType == null) return null;
    return new JSFunctionTypeImpl(mySource, parameters, returnType, thisType);
  }

  private char peek() {
    // Past the end this gives '\0', so callers can compare characters without checking bounds.
    return myPos < myText.length() ? myText.charAt(myPos) : '\0';
  }

  private boolean lookingAt(@NotNull String s) {
    return myText.startsWith(s, myPos);
  }

  private boolean consume(@NotNull String s) {
    if (!lookingAt(s)) return false;
    myPos += s.length();
    return true;
  }

  private void skipSpaces() {
    while (myPos < myText.length() && Character.isWhitespace(myText.charAt(myPos))) myPos++;
  }
}
