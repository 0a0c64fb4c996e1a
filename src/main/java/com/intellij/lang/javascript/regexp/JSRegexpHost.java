/*
 * Tells the regexp parser and editor which syntax a JavaScript regular expression may use,
 * choosing each answer from the dialect of the file that hosts the regex fragment. Most checks
 * call dialectOfHost: ECMA4 dialects get Python-style named groups and alternation-only
 * lookbehind, ECMA6 and TypeScript get standard named groups and full lookbehind, and a missing or
 * other dialect gets none of these. Unicode property escapes are checked against two fixed
 * property tables and Java's UnicodeScript names. The constructor builds the top-level completion
 * list from those tables once, and later calls only read it.
 */
package com.intellij.lang.javascript.regexp;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.resolve.FileContextUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.EnumSet;
import java.util.List;

import org.intellij.lang.regexp.DefaultRegExpPropertiesProvider;
import org.intellij.lang.regexp.RegExpLanguageHost;
import org.intellij.lang.regexp.ecmascript.EcmaScriptUnicodeRegexpLanguage;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpElement;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSRegexpHost implements RegExpLanguageHost {

  private final DefaultRegExpPropertiesProvider myPropertiesProvider;
  /**
   * Binary properties keyed by short name, with long names as aliases. A null description keeps an
   * entry out of top-level completion, but isValidCategory still accepts it and
   * getPropertyDescription returns null for it.
   */
  private final Property[] myBinaryProperties = {
    new Property("ASCII", "ASCII"),
    new Property("AHex", "Hexadecimal digit or ASCII", "ASCII_Hex_Digit"),
    new Property("Alpha", "Alphabetic characters", "Alphabetic"),
    new Property("Any", null),
    new Property("Assigned", null),
    new Property("Bidi_C", null, "Bidi_Control"),
    new Property("Bidi_M", null, "Bidi_Mirrored"),
    new Property("CI", null, "Case_Ignorable"),
    new Property("Cased", null),
    new Property("CWCF", null, "Changes_When_Casefolded"),
    new Property("CWCM", null, "Changes_When_Casemapped"),
    new Property("CWL", null, "Changes_When_Lowercased"),
    new Property("CWKCF", null, "Changes_When_NFKC_Casefolded"),
    new Property("CWT", null, "Changes_When_Titlecased"),
    new Property("CWU", null, "Changes_When_Uppercased"),
    new Property("Dash", null),
    new Property("DI", null, "Default_Ignorable_Code_Point"),
    new Property("Dep", null, "Deprecated"),
    new Property("Dia", null, "Diacritic"),
    new Property("Emoji", null),
    new Property("Emoji_Component", null),
    new Property("Emoji_Modifier", null),
    new Property("Emoji_Modifier_Base", null),
    new Property("Emoji_Presentation", null),
    new Property("Ext", null, "Extender"),
    new Property("Gr_Base", null, "Grapheme_Base"),
    new Property("Gr_Ext", null, "Grapheme_Extend"),
    new Property("Hex", "Hexadecimal digit", "Hex_Digit"),
    new Property("IDSB", null, "IDS_Binary_Operator"),
    new Property("IDST", null, "IDS_Trinary_Operator"),
    new Property("IDC", null, "ID_Continue"),
    new Property("IDS", null, "ID_Start"),
    new Property("Ideo", null, "Ideographic"),
    new Property("Join_C", null, "Join_Control"),
    new Property("LOE", null, "Logical_Order_Exception"),
    new Property("Lower", "Lowercase Alphabetic", "Lowercase"),
    new Property("Math", "Math symbol"),
    new Property("NChar", null, "Noncharacter_Code_Point"),
    new Property("Pat_Syn", null, "Pattern_Syntax"),
    new Property("Pat_WS", null, "Pattern_White_Space"),
    new Property("QMark", null, "Quotation_Mark"),
    new Property("Radical", null),
    new Property("RI", null, "Regional_Indicator"),
    new Property("STerm", null, "Sentence_Terminal"),
    new Property("SD", null, "Soft_Dotted"),
    new Property("Term", null, "Terminal_Punctuation"),
    new Property("UIdeo", null, "Unified_Ideograph"),
    new Property("Upper", "Uppercase Alphabetic", "Uppercase"),
    new Property("VS", null, "Variation_Selector"),
    new Property("Whitespace", "Whitespace", "White_Space", "space", "WSpace"),
    new Property("XIDC", null, "XID_Continue"),
    new Property("XIDS", null, "XID_Start")
  };
  /**
   * General category values, used for gc=/General_Category= values, standalone category names and
   * descriptions; aliases such as "Letter" or "digit" resolve to the same entry.
   */
  private final Property[] myGeneralCategoryProperties = {
    new Property("L", "Letter", "Letter"),
    new Property("Lu", "Uppercase Letter", "Uppercase_Letter"),
    new Property("Ll", "Lowercase Letter", "Lowercase_Letter"),
    new Property("Lt", "Titlecase Letter", "Titlecase_Letter"),
    new Property("Lm", "Modifier Letter", "Modifier_Letter"),
    new Property("Lo", "Other Letter", "Other_Letter"),
    new Property("M", "Mark", "Mark", "Combining_Mark"),
    new Property("Mn", "Non-Spacing Mark", "Nonspacing_Mark"),
    new Property("Mc", "Spacing Combining Mark", "Spacing_Mark"),
    new Property("Me", "Enclosing Mark", "Enclosing_Mark"),
    new Property("N", "Number", "Number"),
    new Property("Nd", "Decimal Digit Number", "Decimal_Number", "digit"),
    new Property("Nl", "Letter Number", "Letter_Number"),
    new Property("No", "Other Number", "Other_Number"),
    new Property("S", "Symbol", "Symbol"),
    new Property("Sm", "Math Symbol", "Math_Symbol"),
    new Property("Sc", "Currency Symbol", "Currency_Symbol"),
    new Property("Sk", "Modifier Symbol", "Modifier_Symbol"),
    new Property("So", "Other Symbol", "Other_Symbol"),
    new Property("P", "Punctuation", "Punctuation", "punct"),
    new Property("Pc", "Connector Punctuation", "Connector_Punctuation"),
    new Property("Pd", "Dash Punctuation", "Dash_Punctuation"),
    new Property("Ps", "Open Punctuation", "Open_Punctuation"),
    new Property("Pe", "Close Punctuation", "Close_Punctuation"),
    new Property("Pi", "Initial Punctuation", "Initial_Punctuation"),
    new Property("Pf", "Final Punctuation", "Final_Punctuation"),
    new Property("Po", "Other Punctuation", "Other_Punctuation"),
    new Property("Z", "Separator", "Separator"),
    new Property("Zs", "Space Separator", "Space_Separator"),
    new Property("Zl", "Line Separator", "Line_Separator"),
    new Property("Zp", "Paragraph Separator", "Paragraph_Separator"),
    new Property("C", "Other", "Other"),
    new Property("Cc", "Control", "Control", "cntrl"),
    new Property("Cf", "Format", "Format"),
    new Property("Cs", "Surrogate", "Surrogate"),
    new Property("Co", "Private Use", "Private_Use"),
    new Property("Cn", "Unassigned", "Unassigned"),
  };
  /**
   * Rows of [name, description]: the eight described binary properties first, then all 37 general
   * categories, built once in the constructor and returned as is.
   */
  private final String[][] myToplevelCompletionProperties;

  public JSRegexpHost() {
    myPropertiesProvider = DefaultRegExpPropertiesProvider.getInstance();
    // Field initializers run before this body, so both tables are already filled when they are
    // filtered and merged here.
    List<Property> interestingBinaryProperties = ContainerUtil.filter(myBinaryProperties, property -> property.description != null);
    myToplevelCompletionProperties = ArrayUtil.mergeArrays(toCompletionItems(interestingBinaryProperties.toArray(new Property[0])),
                                                           toCompletionItems(myGeneralCategoryProperties));
  }

  @Override
  public boolean supportsPerl5EmbeddedComments() {
    return false;
  }

  @Override
  public boolean supportsPossessiveQuantifiers() {
    return false;
  }

  @Override
  public boolean characterNeedsEscaping(final char c, boolean inClass) {
    // Only '/' is reported as needing an escape, whether or not it is inside a class.
    return c == '/';
  }

  @Override
  public boolean supportsPythonConditionalRefs() {
    return false;
  }

  @Override
  public boolean supportsNamedGroupSyntax(final RegExpGroup group) {
    // ECMA4 is tested before ES6, so a dialect carrying both flags gets the Python-style form.
    DialectOptionHolder dialect = dialectOfHost(group);
    if (dialect != null && dialect.isECMA4) {
      return group.getType() == RegExpGroup.Type.PYTHON_NAMED_GROUP;
    }
    if (isES6Regexp(dialect)) {
      return group.getType() == RegExpGroup.Type.NAMED_GROUP;
    }
    return false;
  }

  @Override
  public boolean isValidGroupName(String name, @NotNull RegExpGroup group) {
    DialectOptionHolder dialect = dialectOfHost(group);
    if (!isES6Regexp(dialect)) {
      return RegExpLanguageHost.super.isValidGroupName(name, group);
    }
    // The empty check must come before codePointAt(0), which would throw on an empty string.
    if (StringUtil.isEmpty(name)) {
      return false;
    }
    // Unicode escapes are replaced first, so an escaped name is checked by the characters it
    // stands for.
    name = JSStringUtil.replaceUnicodeEscapeSequences(name);
    int firstCodePoint = name.codePointAt(0);
    if (!isGroupNameStart(firstCodePoint)) {
      return false;
    }
    // The step uses the width of the code point just read, so surrogate pairs are skipped whole;
    // for "a" followed by an emoji, i starts at 1, reads the two-char emoji, then moves to 3 and
    // stops.
    for (int i = Character.charCount(firstCodePoint); i < name.length(); i += Character.charCount(firstCodePoint)) {
      firstCodePoint = name.codePointAt(i);
      if (!isGroupNamePart(firstCodePoint)) {
        return false;
      }
    }
    return true;
  }

  private static boolean isGroupNameStart(int codePoint) {
    // Adds '$' and '_' on top of Java's Unicode identifier-start rule.
    return Character.isUnicodeIdentifierStart(codePoint) || codePoint == '$' || codePoint == '_';
  }

  private static boolean isGroupNamePart(int codePoint) {
    // Same as isGroupNameStart but with the wider identifier-part rule, which also admits digits.
    return Character.isUnicodeIdentifierPart(codePoint) || codePoint == '$' || codePoint == '_';
  }

  @Override
  public boolean supportsNamedGroupRefSyntax(RegExpNamedGroupRef ref) {
    DialectOptionHolder dialect = dialectOfHost(ref);
    if (dialect != null && dialect.isECMA4) {
      // Mirrors supportsNamedGroupSyntax, so group and reference syntax stay consistent for each
      // dialect.
      return ref.isPythonNamedGroupRef();
    }
    if (isES6Regexp(dialect)) {
      return ref.isNamedGroupRef();
    }
    return false;
  }

  @Override
  public @NotNull EnumSet<RegExpGroup.Type> getSupportedNamedGroupTypes(RegExpElement context) {
    DialectOptionHolder dialect = dialectOfHost(context);
    if (dialect != null && dialect.isECMA4) {
      return EnumSet.of(RegExpGroup.Type.PYTHON_NAMED_GROUP);
    }
    if (isES6Regexp(dialect)) {
      return EnumSet.of(RegExpGroup.Type.NAMED_GROUP);
    }
    // A null or unrecognised dialect yields the shared empty set, meaning no named group form is
    // offered.
    return EMPTY_NAMED_GROUP_TYPES;
  }

  @Override
  public boolean supportsExtendedHexCharacter(RegExpChar regExpChar) {
    return isUnicodeRegexpLanguage(regExpChar) && regExpChar.getUnescapedText().charAt(1) == 'u';
  }

  public Lookbehind supportsLookbehind(@NotNull final RegExpGroup lookbehindGroup) {
    final DialectOptionHolder dialect = dialectOfHost(lookbehindGroup);
    if (dialect != null && dialect.isECMA4) {
      // ECMA4 lookbehind allows alternatives of different lengths but is not fully
      // variable-length.
      return Lookbehind.VARIABLE_LENGTH_ALTERNATION;
    }
    if (isES6Regexp(dialect)) {
      return Lookbehind.FULL;
    }
    return Lookbehind.NOT_SUPPORTED;
  }

  private static boolean isES6Regexp(@Nullable DialectOptionHolder dialect) {
    // TypeScript counts as ES6 even when isECMA6 is not set; a null dialect is never ES6.
    return dialect != null && (dialect.isECMA6 || dialect.isTypeScript);
  }

  public boolean isValidCategory(@NotNull String category) {
    // Accepts a name or alias from either table, whether or not it has a description.
    return findProperty(myBinaryProperties, category) != null || findProperty(myGeneralCategoryProperties, category) != null;
  }

  @Override
  public boolean isValidPropertyName(@NotNull String name) {
    // Only the General_Category and Script names are valid before '='; binary property names are
    // not.
    return isGeneralCategory(name) || isScriptPropertyName(name);
  }

  @Override
  public boolean isValidPropertyValue(@NotNull String propertyName, @NotNull String value) {
    if (isGeneralCategory(propertyName)) {
      // Value lookup includes aliases, so gc=Letter finds the L entry.
      return findProperty(myGeneralCategoryProperties, value) != null;
    }
    if (isScriptPropertyName(propertyName)) {
      return isValidUnicodeScript(value);
    }
    return false;
  }

  @Override
  public String @NotNull [] @NotNull [] getAllPropertyValues(@NotNull String propertyName) {
    if (isGeneralCategory(propertyName)) {
      return toCompletionItems(myGeneralCategoryProperties);
    }
    if (isScriptPropertyName(propertyName)) {
      // Each enum name is lowercased, then each underscore-separated word is capitalized, e.g.
      // OLD_ITALIC becomes Old_Italic; rows carry no description.
      return ContainerUtil.map2Array(Character.UnicodeScript.values(), String[].class,
                                     s -> new String[]{StringUtil.capitalizeWords(StringUtil.toLowerCase(s.name()), "_", true, true)});
    }
    return EMPTY_COMPLETION_ITEMS_ARRAY;
  }

  @Override
  public boolean supportsPropertySyntax(@NotNull PsiElement context) {
    // \p{...} needs both the Unicode regexp language of the fragment and an ES6 or TypeScript
    // host.
    return isUnicodeRegexpLanguage(context) && isES6Regexp(dialectOfHost(context));
  }

  @Override
  public String @NotNull [] @NotNull [] getAllKnownProperties() {
    return myToplevelCompletionProperties;
  }

  @Override
  public @Nullable String getPropertyDescription(@Nullable String name) {
    // General categories are searched first, so they win if a name were in both tables; a null
    // name finds nothing in either and gives null.
    Property property = ObjectUtils.coalesce(findProperty(myGeneralCategoryProperties, name), findProperty(myBinaryProperties, name));
    return property != null ? property.description : null;
  }

  @Override
  public String @NotNull [] @NotNull [] getKnownCharacterClasses() {
    return myPropertiesProvider.getKnownCharacterClasses();
  }

  private static boolean isUnicodeRegexpLanguage(@NotNull PsiElement element) {
    // Tests the language of the regex fragment's own file, not of its host.
    return EcmaScriptUnicodeRegexpLanguage.INSTANCE.equals(element.getContainingFile().getLanguage());
  }

  private static @Nullable DialectOptionHolder dialectOfHost(@NotNull PsiElement element) {
    // getFileContext maps the fragment's file to the file it is injected into; a null result makes
    // every dialect check above fall back to "not supported".
    return DialectDetector.dialectOfElement(FileContextUtil.getFileContext(element.getContainingFile()));
  }

  private static boolean isValidUnicodeScript(@NotNull String value) {
    // The strict case check runs first because forName matches names case-insensitively, so
    // "latin" or "LATIN" would otherwise pass.
    if (!isStrictlyCapitalizedWords(value)) {
      return false;
    }
    try {
      // forName throws IllegalArgumentException for an unknown name, which the catch turns into
      // false.
      return Character.UnicodeScript.forName(value) != null;
    }
    catch (IllegalArgumentException ignore) {
      return false;
    }
  }

  private static boolean isStrictlyCapitalizedWords(@NotNull String value) {
    // Any non-letter, digit or '_', starts a new word; "Old_Italic" passes, while "Old_italic"
    // fails at 'i' and "OLd" fails at 'L'.
    boolean isWordStart = true;
    for (char c : value.toCharArray()) {
      if (!Character.isLetter(c)) {
        isWordStart = true;
        continue;
      }
      if (Character.isUpperCase(c) != isWordStart) {
        return false;
      }
      isWordStart = false;
    }
    return true;
  }

  private static boolean isGeneralCategory(@NotNull String propertyName) {
    // Case-sensitive match on the long and short property names only.
    return StringUtil.equals(propertyName, "General_Category") || StringUtil.equals(propertyName, "gc");
  }

  private static boolean isScriptPropertyName(@NotNull String propertyName) {
    // Script and Script_Extensions, long or short, share the same set of valid values.
    return StringUtil.equals("Script", propertyName)
           || StringUtil.equals("sc", propertyName)
           || StringUtil.equals("Script_Extensions", propertyName)
           || StringUtil.equals("scx", propertyName);
  }

  /**
   * @return [[propertyName, propertyDescription]] array
   */
  private static String[] @NotNull [] toCompletionItems(Property @NotNull [] properties) {
    // The description column may be null for binary entries passed in.
    return ContainerUtil.map2Array(properties, String[].class, p -> new String[]{p.name, p.description});
  }

  private static @Nullable JSRegexpHost.Property findProperty(Property @NotNull [] properties, @Nullable String name) {
    if (name == null) {
      return null;
    }
    for (Property property : properties) {
      // The name of each entry is tried before its aliases, in table order, and the first match
      // wins; comparison is case-sensitive.
      if (StringUtil.equals(property.name, name)) {
        return property;
      }
      for (String alias : property.aliases) {
        if (StringUtil.equals(alias, name)) {
          return property;
        }
      }
    }
    return null;
  }

  /**
   * One Unicode property: short name, optional human-readable description and any number of
   * alternative names.
   */
  public static class Property {
    public final String name;
    public final String description;
    public final String[] aliases;

    public Property(@NotNull String name, @Nullable String description, String... aliases) {
      this.name = name;
      this.description = description;
      // The varargs array is stored directly, with no copy.
      this.aliases = aliases;
    }
  }
}
