package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Stub index mapping the module names that JSDoc comments declare ({@code @module name}) to those comments.
 */
public final class JSDocModulesIndex extends StringStubIndexExtension<JSDocComment> {
  public static final StubIndexKey<String, JSDocComment> KEY = StubIndexKey.createIndexKey("js.doc.modules");

  private static final Pattern MODULE_TAG = Pattern.compile("@module\\s+(?:module:)?([^\\s*]+)");

  @Override
  public @NotNull StubIndexKey<String, JSDocComment> getKey() {
    return KEY;
  }

  /** Indexes each module name that the comment's text declares; a {@code @module} tag without a name declares none. */
  public static void indexModules(@NotNull IndexSink sink, @NotNull String commentText) {
    Matcher matcher = MODULE_TAG.matcher(commentText);
    while (matcher.find()) {
      sink.occurrence(KEY, matcher.group(1));
    }
  }
}
