// Stand-in for the host platform's StringUtil: string helpers.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringUtil {
  private StringUtil() {
  }

  public static int stringHashCode(@NotNull CharSequence chars) {
    return stringHashCode(chars, 0, chars.length());
  }

  public static int stringHashCode(@NotNull CharSequence chars, int from, int to) {
    int h = 0;
    for (int off = from; off < to; off++) h = 31 * h + chars.charAt(off);
    return h;
  }

  public static @NotNull String repeatSymbol(char aChar, int count) {
    return count <= 0 ? "" : String.valueOf(aChar).repeat(count);
  }

  public static @NotNull String repeat(@NotNull String s, int count) {
    return count <= 0 ? "" : s.repeat(count);
  }

  /** Replaces every run of white space by one space and drops it at both ends. */
  public static @NotNull String collapseWhiteSpace(@NotNull CharSequence s) {
    return s.toString().trim().replaceAll("\\s+", " ");
  }

  /** Puts a backslash before every occurrence of each given character, one character after the other. */
  public static @NotNull String escapeChars(@NotNull String str, char... characters) {
    StringBuilder buffer = new StringBuilder(str);
    for (char character : characters) {
      for (int index = buffer.indexOf(String.valueOf(character)); index >= 0; index = buffer.indexOf(String.valueOf(character), index + 2)) {
        buffer.insert(index, '\\');
      }
    }
    return buffer.toString();
  }

  /**
   * Decodes backslash escapes (\\n, \\t, \\r, \\b, \\f, \\uXXXX); any other escaped character stands for itself.
   */
  public static @NotNull String unescapeStringCharacters(@NotNull String s) {
    StringBuilder buffer = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 == s.length()) {
        buffer.append(c);
        continue;
      }
      char next = s.charAt(++i);
      switch (next) {
        case 'n' -> buffer.append('\n');
        case 't' -> buffer.append('\t');
        case 'r' -> buffer.append('\r');
        case 'b' -> buffer.append('\b');
        case 'f' -> buffer.append('\f');
        case 'u' -> {
          if (i + 4 < s.length()) {
            buffer.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
            i += 4;
          }
          else {
            buffer.append(next);
          }
        }
        default -> buffer.append(next);
      }
    }
    return buffer.toString();
  }

  /** The text with its line breaks written as backslash escapes, so it fits on one line. */
  public static @NotNull String escapeLineBreak(@NotNull String text) {
    return text.replace("\n", "\\n").replace("\r", "\\r");
  }

  /** Null for null or empty text (or blank text, when asked); the text otherwise. */
  public static @Nullable String nullize(@Nullable String s) {
    return nullize(s, false);
  }

  public static @Nullable String nullize(@Nullable String s, boolean nullizeSpaces) {
    return s == null || (nullizeSpaces ? s.isBlank() : s.isEmpty()) ? null : s;
  }

  public static boolean isEmptyOrSpaces(@Nullable String s) {
    return s == null || s.trim().isEmpty();
  }

  public static String trim(@Nullable String s) {
    return s == null ? null : s.trim();
  }

  public static @NotNull String trimEnd(@NotNull String s, @NotNull String suffix) {
    return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  /** The bytes that a string of hex digit pairs spells, e.g. "0aff" gives {10, -1}. */
  public static byte @NotNull [] parseHexString(@NotNull String str) {
    if (str.length() % 2 != 0) throw new IllegalArgumentException("odd number of hex digits: " + str);
    byte[] bytes = new byte[str.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      int high = Character.digit(str.charAt(2 * i), 16), low = Character.digit(str.charAt(2 * i + 1), 16);
      if (high < 0 || low < 0) throw new IllegalArgumentException("not a hex digit in " + str);
      bytes[i] = (byte)(high << 4 | low);
    }
    return bytes;
  }

  /** A duration in milliseconds as text, e.g. 61500 gives "1 m 1 s 500 ms". */
  public static @NotNull String formatDuration(long duration) {
    long[] units = {60 * 60 * 1000, 60 * 1000, 1000, 1};
    String[] names = {"h", "m", "s", "ms"};
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < units.length; i++) {
      long count = duration / units[i];
      duration %= units[i];
      if (count > 0) result.append(result.length() > 0 ? " " : "").append(count).append(' ').append(names[i]);
    }
    return result.length() == 0 ? "0 ms" : result.toString();
  }

  /** The text, or when longer than maxLength its start and end joined by "...", maxLength characters in all. */
  public static @NotNull String firstLast(@NotNull String text, int maxLength) {
    if (text.length() <= maxLength) return text;
    int head = (maxLength - 1) / 2;
    return text.substring(0, head) + "\u2026" + text.substring(text.length() - (maxLength - head - 1));
  }

  /** The first maxLength characters of the text, followed by "..." when it was cut and appendEllipsis is set. */
  public static @NotNull String first(@NotNull String text, int maxLength, boolean appendEllipsis) {
    return text.length() > maxLength ? text.substring(0, maxLength) + (appendEllipsis ? "..." : "") : text;
  }

  public static @NotNull String wrapWithDoubleQuote(@NotNull String s) {
    return "\"" + s + "\"";
  }

  /** Whether the text is one Java identifier: a Java identifier start followed by Java identifier parts. */
  public static boolean isJavaIdentifier(@NotNull String text) {
    if (text.isEmpty() || !Character.isJavaIdentifierStart(text.charAt(0))) return false;
    for (int i = 1; i < text.length(); i++) {
      if (!Character.isJavaIdentifierPart(text.charAt(i))) return false;
    }
    return true;
  }

  public static boolean isJavaIdentifierPart(char c) {
    return Character.isJavaIdentifierPart(c);
  }

  public static boolean isEmpty(@Nullable String s) {
    return s == null || s.isEmpty();
  }

  public static @NotNull String toLowerCase(@NotNull String str) {
    return str.toLowerCase(java.util.Locale.ENGLISH);
  }

  public static boolean isDecimalDigit(char c) {
    return '0' <= c && c <= '9';
  }

  public static boolean isHexDigit(char c) {
    return '0' <= c && c <= '9' || 'a' <= c && c <= 'f' || 'A' <= c && c <= 'F';
  }

  public static @NotNull String toUpperCase(@NotNull String str) {
    return str.toUpperCase(java.util.Locale.ENGLISH);
  }

  public static boolean equals(@Nullable CharSequence s1, @Nullable CharSequence s2) {
    if (s1 == null || s2 == null) return s1 == s2;
    return s1.toString().contentEquals(s2);
  }

  public static boolean equals(@Nullable String s1, @Nullable String s2) {
    return java.util.Objects.equals(s1, s2);
  }

  public static boolean endsWith(@NotNull CharSequence text, @NotNull CharSequence suffix) {
    int start = text.length() - suffix.length();
    return start >= 0 && text.subSequence(start, text.length()).toString().contentEquals(suffix);
  }

  public static boolean startsWithIgnoreCase(@Nullable String text, @NotNull String prefix) {
    return text != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWithIgnoreCase(@NotNull String text, @NotNull String suffix) {
    return text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static boolean startsWithChar(@Nullable CharSequence s, char prefix) {
    return s != null && s.length() != 0 && s.charAt(0) == prefix;
  }

  /** Whether the value contains any of the given characters. */
  public static boolean containsChar(@Nullable String value, char ch) {
    return value != null && value.indexOf(ch) >= 0;
  }

  public static boolean containsAnyChar(@NotNull String value, @NotNull String chars) {
    for (int i = 0; i < chars.length(); i++) {
      if (value.indexOf(chars.charAt(i)) >= 0) return true;
    }
    return false;
  }

  public static int indexOf(@NotNull CharSequence sequence, @NotNull String infix) {
    return sequence.toString().indexOf(infix);
  }

  public static boolean contains(@NotNull CharSequence sequence, @NotNull CharSequence infix) {
    return sequence.toString().contains(infix);
  }

  public static boolean containsIgnoreCase(@NotNull String where, @NotNull String what) {
    return where.toLowerCase(java.util.Locale.ROOT).contains(what.toLowerCase(java.util.Locale.ROOT));
  }

  public static int indexOfIgnoreCase(@NotNull String where, @NotNull String what, int fromIndex) {
    for (int i = Math.max(fromIndex, 0); i + what.length() <= where.length(); i++) {
      if (where.regionMatches(true, i, what, 0, what.length())) return i;
    }
    return -1;
  }

  public static @NotNull String replace(@NotNull String text, @NotNull String oldS, @NotNull String newS) {
    return text.replace(oldS, newS);
  }

  /** The lines of the text, blank ones left out. */
  public static String @NotNull [] splitByLines(@NotNull String string) {
    return java.util.Arrays.stream(string.split("\\r?\\n|\\r")).filter(line -> !line.isEmpty()).toArray(String[]::new);
  }

  /** The lines of the text; blank ones left out when [excludeEmptyStrings] says so. */
  public static String @NotNull [] splitByLines(@NotNull String string, boolean excludeEmptyStrings) {
    String[] lines = string.split("\\r?\\n|\\r", -1);
    return excludeEmptyStrings ? java.util.Arrays.stream(lines).filter(line -> !line.isEmpty()).toArray(String[]::new) : lines;
  }

  /** The non-empty lines of the text, their spaces kept. */
  public static String @NotNull [] splitByLinesDontTrim(@NotNull String string) {
    return splitByLines(string, true);
  }

  /** The 0-based line of [offset] in the text; -1 for an offset outside it. */
  public static int offsetToLineNumber(@NotNull CharSequence text, int offset) {
    if (offset < 0 || offset > text.length()) return -1;
    int line = 0;
    for (int i = 0; i < offset; i++) {
      if (text.charAt(i) == '\n') line++;
    }
    return line;
  }

  public static int compare(@Nullable String s1, @Nullable String s2, boolean ignoreCase) {
    if (s1 == s2) return 0;
    if (s1 == null) return -1;
    if (s2 == null) return 1;
    return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
  }

  /** The parts of [s] between the separators, empty parts left out. */
  public static @NotNull java.util.List<String> split(@NotNull String s, @NotNull String separator) {
    java.util.List<String> result = new java.util.ArrayList<>();
    int start = 0;
    while (start <= s.length()) {
      int end = s.indexOf(separator, start);
      if (end < 0 || separator.isEmpty()) end = s.length();
      if (end > start) result.add(s.substring(start, end));
      start = end + Math.max(separator.length(), 1);
    }
    return result;
  }

  public static @NotNull String join(@NotNull java.util.Collection<String> strings, @NotNull String separator) {
    return String.join(separator, strings);
  }

  /** Appends the strings joined by the separator to the builder. */
  public static void join(@NotNull java.util.Collection<String> strings, @NotNull String separator, @NotNull StringBuilder result) {
    result.append(String.join(separator, strings));
  }

  public static @NotNull String escapeXmlEntities(@NotNull String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  public static @NotNull String unescapeXmlEntities(@NotNull String text) {
    return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
  }

  /**
   * The text without its HTML tags (anything between '<' and '>').
   */
  public static @NotNull String removeHtmlTags(@NotNull String htmlString) {
    return htmlString.replaceAll("<[^>]*>", "");
  }
  /**
   * Turns \r\n and lone \r into \n.
   */
  public static @NotNull String convertLineSeparators(@NotNull String text) {
    return text.replace("\r\n", "\n").replace('\r', '\n');
  }
  public static boolean isNotEmpty(@Nullable String s) {
    return s != null && !s.isEmpty();
  }
  /** The text cut to maxLength characters, with "\u2026" in place of the middle cut out. */
  public static @NotNull String trimMiddle(@NotNull String text, int maxLength) {
    return shortenTextWithEllipsis(text, maxLength, maxLength >> 1, true);
  }

  public static @NotNull String trimStart(@NotNull String s, @NotNull String prefix) {
    return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }
  public static @NotNull String trimLeading(@NotNull String string) {
    int index = 0;
    while (index < string.length() && Character.isWhitespace(string.charAt(index))) index++;
    return string.substring(index);
  }
  public static @NotNull String trimLeading(@NotNull String string, char symbol) {
    int index = 0;
    while (index < string.length() && string.charAt(index) == symbol) index++;
    return string.substring(index);
  }
  public static @NotNull String trimEnd(@NotNull String s, char suffix) {
    return s.endsWith(String.valueOf(suffix)) ? s.substring(0, s.length() - 1) : s;
  }
  /** Whether the text is surrounded by one pair of double or single quotes. */
  public static boolean isQuotedString(@NotNull String s) {
    return !unquoteString(s).equals(s);
  }
  /**
   * Drops one pair of surrounding double or single quotes.
   */
  public static @NotNull String unquoteString(@NotNull String s) {
    if (s.length() >= 2 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'"))) {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }
  public static int skipWhitespaceForward(@NotNull CharSequence text, int offset) {
    while (offset < text.length() && (text.charAt(offset) == ' ' || text.charAt(offset) == '\t')) offset++;
    return offset;
  }
  public static int skipWhitespaceBackward(@NotNull CharSequence text, int offset) {
    while (offset > 0 && (text.charAt(offset - 1) == ' ' || text.charAt(offset - 1) == '\t')) offset--;
    return offset;
  }
  /**
   * The last index of c in [start, end), or -1.
   */
  public static int lastIndexOf(@NotNull CharSequence s, char c, int start, int end) {
    for (int i = Math.min(end, s.length()) - 1; i >= start; i--) {
      if (s.charAt(i) == c) return i;
    }
    return -1;
  }
  /** The items' texts, as f gives them, joined by the separator. */
  public static <T> @NotNull String join(T @NotNull [] items, @NotNull java.util.function.Function<? super T, String> f, @NotNull String separator) {
    return join(java.util.Arrays.asList(items), f, separator);
  }

  public static <T> @NotNull String join(@NotNull java.util.Collection<? extends T> items, @NotNull java.util.function.Function<? super T, String> f,
                                         @NotNull String separator) {
    StringBuilder result = new StringBuilder();
    for (T item : items) {
      if (result.length() > 0) result.append(separator);
      result.append(f.apply(item));
    }
    return result.toString();
  }
  /**
   * "512 B", "1.5 kB", "2.25 MB": units of 1000, up to two decimals, trailing zeros dropped.
   */
  public static @NotNull String formatFileSize(long fileSize) {
    String[] units = {"B", "kB", "MB", "GB", "TB"};
    double size = fileSize;
    int unit = 0;
    while (size >= 1000 && unit < units.length - 1) {
      size /= 1000;
      unit++;
    }
    String number = new java.math.BigDecimal(size).setScale(unit == 0 ? 0 : 2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    return number + " " + units[unit];
  }

  public static int countChars(@NotNull CharSequence text, char c) {
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == c) count++;
    }
    return count;
  }

  public static int parseInt(@Nullable String string, int defaultValue) {
    if (string == null) return defaultValue;
    try {
      return Integer.parseInt(string);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static LineColumn offsetToLineColumn(@NotNull CharSequence text, int offset) {
    if (offset < 0 || offset > text.length()) return null;
    int line = 0;
    int lineStart = 0;
    for (int i = 0; i < offset; i++) {
      char c = text.charAt(i);
      if (c == '\n' || c == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n')) {
        line++;
        lineStart = i + 1;
      }
    }
    return LineColumn.of(line, offset - lineStart);
  }

  public static @org.jetbrains.annotations.Nullable String getMessage(@NotNull Throwable e) {
    return e.getMessage();
  }

  public static @NotNull String notNullize(@org.jetbrains.annotations.Nullable String s) {
    return s == null ? "" : s;
  }

  /** A view of the text whose reads throw ProcessCanceledException once the time limit in milliseconds has passed. */
  public static @NotNull CharSequence newBombedCharSequence(@NotNull CharSequence sequence, long delay) {
    long deadline = System.currentTimeMillis() + delay;
    return new CharSequence() {
      @Override
      public int length() {
        return sequence.length();
      }

      @Override
      public char charAt(int index) {
        if (System.currentTimeMillis() > deadline) throw new com.intellij.openapi.progress.ProcessCanceledException();
        return sequence.charAt(index);
      }

      @Override
      public @NotNull CharSequence subSequence(int start, int end) {
        return newBombedCharSequence(sequence.subSequence(start, end), Math.max(0, deadline - System.currentTimeMillis()));
      }

      @Override
      public @NotNull String toString() {
        return sequence.toString();
      }
    };
  }

  public static @NotNull String notNullize(@org.jetbrains.annotations.Nullable String s, @NotNull String defaultValue) {
    return s == null ? defaultValue : s;
  }

  public static @NotNull String capitalizeWords(@NotNull String text, boolean allWords) {
    return capitalizeWords(text, " \t\n\r\f", allWords, false);
  }

  /** Capitalizes the first word, or every word, of [text] split at [tokenizerDelim]; the delimiters stay when [leaveOriginalDelims]. */
  public static @NotNull String capitalizeWords(@NotNull String text, @NotNull String tokenizerDelim, boolean allWords,
                                                boolean leaveOriginalDelims) {
    java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(text, tokenizerDelim, leaveOriginalDelims);
    StringBuilder out = new StringBuilder(text.length());
    boolean toCapitalize = true;
    while (tokenizer.hasMoreTokens()) {
      String word = tokenizer.nextToken();
      if (!leaveOriginalDelims && out.length() > 0) out.append(' ');
      out.append(toCapitalize ? capitalize(word) : word);
      if (!allWords) toCapitalize = false;
    }
    return out.toString();
  }

  private static final java.util.Set<String> ourPrepositions = java.util.Set.of(
    "a", "an", "and", "as", "at", "but", "by", "down", "for", "from", "if", "in", "into", "not", "of", "on", "onto", "or", "out", "over",
    "per", "nor", "the", "to", "up", "upon", "via", "with");

  /** Title case: each word (a run of letters and digits) begins upper-case, except prepositions after the first word. */
  public static @NotNull String wordsToBeginFromUpperCase(@NotNull String s) {
    StringBuilder out = new StringBuilder(s);
    int i = 0;
    while (i < s.length()) {
      if (!Character.isLetterOrDigit(s.charAt(i))) { i++; continue; }
      int j = i;
      while (j < s.length() && Character.isLetterOrDigit(s.charAt(j))) j++;
      if (i == 0 || !ourPrepositions.contains(s.substring(i, j))) out.setCharAt(i, Character.toUpperCase(s.charAt(i)));
      i = j;
    }
    return out.toString();
  }

  public static @NotNull String capitalize(@NotNull String s) {
    return s.isEmpty() || Character.isUpperCase(s.charAt(0)) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  /** The word as is for one, else its plural (English: -s, -es after s/x/ch/sh, -ies after a consonant and y). */
  public static @NotNull String pluralize(@NotNull String word, int count) {
    if (count == 1 || word.isEmpty()) return word;
    if (word.endsWith("s") || word.endsWith("x") || word.endsWith("ch") || word.endsWith("sh")) return word + "es";
    if (word.endsWith("y") && word.length() > 1 && "aeiou".indexOf(word.charAt(word.length() - 2)) < 0) {
      return word.substring(0, word.length() - 1) + "ies";
    }
    return word + "s";
  }

  public static @NotNull String decapitalize(@NotNull String s) {
    return s.isEmpty() || Character.isLowerCase(s.charAt(0)) ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  public static boolean equalsIgnoreCase(@org.jetbrains.annotations.Nullable CharSequence s1, @org.jetbrains.annotations.Nullable CharSequence s2) {
    return s1 == null ? s2 == null : s2 != null && s1.toString().equalsIgnoreCase(s2.toString());
  }

  public static @org.jetbrains.annotations.Nullable String defaultIfEmpty(@org.jetbrains.annotations.Nullable String value, String defaultValue) {
    return value == null || value.isEmpty() ? defaultValue : value;
  }

  /** Whether the character at {@code index} (if there is one) is {@code c}. */
  public static boolean isChar(@org.jetbrains.annotations.Nullable CharSequence seq, int index, char c) {
    return seq != null && index >= 0 && index < seq.length() && seq.charAt(index) == c;
  }

  /** The string without all the trailing {@code symbol} characters. */
  public static @NotNull String trimTrailing(@NotNull String string, char symbol) {
    int index = string.length();
    while (index > 0 && string.charAt(index - 1) == symbol) index--;
    return string.substring(0, index);
  }

  public static boolean startsWith(@NotNull CharSequence text, @NotNull CharSequence prefix) {
    int length = prefix.length();
    if (text.length() < length) return false;
    for (int i = 0; i < length; i++) {
      if (text.charAt(i) != prefix.charAt(i)) return false;
    }
    return true;
  }

  /** The index of the first character of {@code s} that is one of {@code chars}, or -1. */
  public static int indexOfAny(@NotNull String s, @NotNull String chars) {
    for (int i = 0; i < s.length(); i++) {
      if (chars.indexOf(s.charAt(i)) >= 0) return i;
    }
    return -1;
  }

  /** The first index in [start, end) of one of the chars; -1 where there is none. */
  public static int indexOfAny(@NotNull CharSequence s, @NotNull String chars, int start, int end) {
    for (int i = Math.max(start, 0); i < Math.min(end, s.length()); i++) {
      if (chars.indexOf(s.charAt(i)) >= 0) return i;
    }
    return -1;
  }

  public static boolean endsWithChar(@Nullable CharSequence s, char suffix) {
    return s != null && s.length() != 0 && s.charAt(s.length() - 1) == suffix;
  }

  public static int countNewLines(@NotNull CharSequence text) {
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') count++;
    }
    return count;
  }

  /** The part of a qualified name before its last dot ("" when there is none). */
  public static @NotNull String getPackageName(@NotNull String fqName) {
    int index = fqName.lastIndexOf('.');
    return index < 0 ? "" : fqName.substring(0, index);
  }

  /** A path cut to about maxLength characters, the middle replaced by an ellipsis (keeping the file name's end). */
  public static @NotNull String shortenPathWithEllipsis(@NotNull String path, int maxLength, boolean useEllipsisSymbol) {
    return shortenTextWithEllipsis(path, maxLength, (int)(maxLength * 0.7), useEllipsisSymbol);
  }

  /** The text cut to maxLength characters, with "\u2026" in place of the middle cut out (keeping suffixLength characters at the end). */
  public static @NotNull String shortenTextWithEllipsis(@NotNull String text, int maxLength, int suffixLength, boolean useEllipsisSymbol) {
    if (text.length() <= maxLength) return text;
    String ellipsis = useEllipsisSymbol ? "\u2026" : "...";
    int prefixLength = Math.max(0, maxLength - suffixLength - ellipsis.length());
    return text.substring(0, prefixLength) + ellipsis + text.substring(text.length() - suffixLength);
  }

  public static @NotNull String commonPrefix(@NotNull String s1, @NotNull String s2) {
    int i = 0;
    while (i < s1.length() && i < s2.length() && s1.charAt(i) == s2.charAt(i)) i++;
    return s1.substring(0, i);
  }
}
