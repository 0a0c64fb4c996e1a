/*
 * Describes a test name as an ordered sequence of ranges, each either literal text or "any text",
 * and matches full names against it. Each range supplies a regex fragment: literals are quoted and
 * any-text becomes ".*". The fragments are joined and compiled on first use, then cached per
 * instance. normalizeAndCreate merges adjacent ranges of the same kind and drops empty literals.
 * Equality and hashing depend only on the range list.
 */
package com.intellij.javascript.testFramework.util;

import com.google.common.collect.ImmutableList;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Set of text ranges: either "plain text", or "any text".
 * Used to describe JavaScript test names that can not be represented only with plain text.
 */
public class JSTestNamePattern {

  private static final Logger LOG = Logger.getInstance(JSTestNamePattern.class);

  private final List<Range> myRanges;
  /**
   * Holder is created on first getPattern call; it wraps the compiled pattern, which may be null
   * when compilation failed.
   */
  private AtomicReference<Pattern> myPatternRef;

  public JSTestNamePattern(@NotNull List<Range> ranges) {
    // The copy makes the range list immutable, so the cached pattern stays valid; Guava's copyOf
    // rejects null elements.
    myRanges = ImmutableList.copyOf(ranges);
  }

  public @NotNull List<Range> getRanges() {
    return myRanges;
  }

  @Override
  public String toString() {
    return myRanges.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    JSTestNamePattern that = (JSTestNamePattern)o;
    return myRanges.equals(that.myRanges);
  }

  @Override
  public int hashCode() {
    return myRanges.hashCode();
  }

  /**
   * Uses whole-string matching, so [literal("a.b"), any] compiles to a quoted "a.b" followed by
   * ".*" and matches "a.b c" but neither "axb" nor "x a.b"; a pattern that failed to compile
   * matches nothing.
   */
  public boolean matches(@NotNull String text) {
    var pattern = getPattern();
    return pattern != null && pattern.matcher(text).matches();
  }

  public @Nullable Literal getSingleLiteralRange() {
    // Returns null for an empty list, for several ranges, or when the single range is AnyText.
    return myRanges.size() == 1 ? ObjectUtils.tryCast(myRanges.get(0), Literal.class) : null;
  }

  private @Nullable Pattern getPattern() {
    // Because a null result is stored inside the holder, a failed compile is remembered rather
    // than retried by calls that see the holder.
    var patternRef = myPatternRef;
    if (patternRef == null) {
      patternRef = new AtomicReference<>(createPattern());
      myPatternRef = patternRef;
    }
    return patternRef.get();
  }

  private @Nullable Pattern createPattern() {
    var patternStr = myRanges.stream().map(r -> r.getJavaPattern()).collect(Collectors.joining());
    try {
      return Pattern.compile(patternStr);
    }
    catch (PatternSyntaxException e) {
      // Failure is logged at info level and turned into null, which matches() treats as no match.
      LOG.info("Cannot create pattern from " + patternStr, e);
      return null;
    }
  }

  public static @NotNull JSTestNamePattern literalPattern(@NotNull String name) {
    return new JSTestNamePattern(Collections.singletonList(new Literal(name)));
  }

  public static @NotNull List<JSTestNamePattern> toLiteralList(@NotNull List<String> names) {
    return ContainerUtil.map(names, s -> literalPattern(s));
  }

  /**
   * Every range that is not a Literal is cast to AnyText, so other Range implementations throw
   * ClassCastException. Example: [any(a), literal(""), any(b)] gives [any(a+b)], and [literal(x),
   * literal(y), any(p)] gives [literal(xy), any(p)].
   */
  public static @NotNull JSTestNamePattern normalizeAndCreate(@NotNull List<Range> ranges) {
    List<Range> result = new ArrayList<>();
    Literal currentLiteralRange = null;
    AnyText currentAnyRange = null;
    for (Range range : ranges) {
      if (range instanceof Literal literalRange) {
        if (currentLiteralRange != null) {
          // Adjacent literals are concatenated into a new Literal, leaving the inputs unchanged.
          currentLiteralRange = new Literal(currentLiteralRange.getLiteral() + literalRange.getLiteral());
        }
        else {
          currentLiteralRange = literalRange;
        }
        // A non-empty literal ends any run of AnyText, so the pending AnyText is flushed before the
        // literal keeps accumulating.
        if (!currentLiteralRange.getLiteral().isEmpty()) {
          ContainerUtil.addIfNotNull(result, currentAnyRange);
          currentAnyRange = null;
        }
      }
      else {
        var anyRange = (AnyText)range;
        if (currentAnyRange != null) {
          // Consecutive any-text runs collapse into one range whose debug text joins both with
          // "+", since two ".*" in a row match the same as one.
          currentAnyRange = new AnyText(currentAnyRange.myDebugPattern + "+" + anyRange.myDebugPattern);
        }
        else {
          currentAnyRange = anyRange;
        }
        // An empty literal is dropped here, so it does not split the surrounding any-text run.
        if (currentLiteralRange != null && !currentLiteralRange.getLiteral().isEmpty()) {
          result.add(currentLiteralRange);
        }
        currentLiteralRange = null;
      }
    }
    // Flush whichever run is still pending; if both are non-null here, the literal is empty.
    ContainerUtil.addIfNotNull(result, currentAnyRange);
    if (currentLiteralRange != null && !currentLiteralRange.getLiteral().isEmpty()) {
      result.add(currentLiteralRange);
    }
    return new JSTestNamePattern(result);
  }

  public static @NotNull JSTestNamePattern pattern(Range @NotNull ... ranges) {
    return new JSTestNamePattern(Arrays.asList(ranges));
  }

  public static @NotNull Literal literalRange(@NotNull String name) {
    return new Literal(name);
  }

  public static @NotNull AnyText anyRange(@NotNull String debugPattern){
    return new AnyText(debugPattern);
  }

  /**
   * Always contributes ".*"; the debug pattern affects only equality, hashing and toString, so
   * any(a) and any(b) are unequal yet match the same text.
   */
  public static class AnyText implements Range {
    private final String myDebugPattern;

    public AnyText(@NotNull String debugPattern) {
      myDebugPattern = debugPattern;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      AnyText text = (AnyText)o;
      return myDebugPattern.equals(text.myDebugPattern);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myDebugPattern);
    }

    @Override
    public String toString() {
      return "any(" + myDebugPattern + ")";
    }

    @Override
    public @NotNull String getJavaPattern() {
      return ".*";
    }
  }

  public static class Literal implements Range {

    private final String myLiteral;

    public Literal(@NotNull String literal) {
      myLiteral = literal;
    }

    public @NotNull String getLiteral() {
      return myLiteral;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Literal literal = (Literal)o;
      return myLiteral.equals(literal.myLiteral);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myLiteral);
    }

    @Override
    public String toString() {
      return "literal(" + myLiteral + ")";
    }

    @Override
    public @NotNull String getJavaPattern() {
      // Quoting makes regex metacharacters in the name, such as "." or "(", match themselves.
      return Pattern.quote(myLiteral);
    }
  }

  /**
   * Joining every range's fragment in order yields the regex used by matches().
   */
  public interface Range {
    @NotNull
    String getJavaPattern();
  }
}
