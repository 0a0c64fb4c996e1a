/*
 * Records, for each HTML file, every script src value as a key with no value, found by a regular
 * expression over the file's text. getReferencedUrls then gathers the remote ones across the
 * project. Values are trimmed and kept as written, not resolved.
 */
package com.intellij.lang.javascript.index;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Indexes the {@code src} of the {@code <script>} tags of HTML files, as written.
 */
public final class HtmlScriptSrcIndex extends ScalarIndexExtension<String> {
  /**
   * This ID both registers the index and is used to query its keys.
   */
  public static final ID<String, Void> INDEX_ID = ID.create("HtmlScriptSrcIndex");

  /** The src attribute of a script tag: double-quoted, single-quoted or bare. */
  private static final Pattern SCRIPT_SRC =
    Pattern.compile("<script\\b[^>]*?\\bsrc\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))", Pattern.CASE_INSENSITIVE);

  /** The remote (http and https) URLs that the project's HTML files load scripts from. */
  public static @NotNull Set<String> getReferencedUrls(@NotNull Project project) {
    Set<String> urls = new HashSet<>();
    // Visits every key of the index in the project's files; returning true keeps the walk going,
    // so all remote URLs are collected and duplicates fold into the set.
    FileBasedIndex.getInstance().processAllKeys(INDEX_ID, src -> {
      if (JSUrlImportsUtil.startsWithRemoteUrlPrefix(src)) urls.add(src);
      return true;
    }, GlobalSearchScope.projectScope(project), null);
    return urls;
  }

  @Override
  public @NotNull ID<String, Void> getName() {
    return INDEX_ID;
  }

  @Override
  public @NotNull DataIndexer<String, Void, FileContent> getIndexer() {
    return content -> {
      Map<String, Void> result = new HashMap<>();
      Matcher matcher = SCRIPT_SRC.matcher(content.getPsiFile().getText());
      while (matcher.find()) {
        // Only one of the three alternatives matches, so only one group is set: "<script
        // src='lib.js'>" yields group 2, "lib.js", and "<SCRIPT SRC=lib.js>" yields group 3,
        // because the pattern ignores case.
        String src = matcher.group(1) != null ? matcher.group(1) : matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
        // Blank values are dropped and the rest trimmed, so src=" a.js " is stored as "a.js"; a
        // value seen twice in a file stays one key.
        if (!StringUtil.isEmptyOrSpaces(src)) result.put(src.trim(), null);
      }
      return result;
    };
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public int getVersion() {
    // Must be raised whenever the indexer's output changes, so that stored data is rebuilt.
    return 1;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    // Only files of the HTML file type are indexed.
    return new DefaultFileTypeSpecificInputFilter(HtmlFileType.INSTANCE);
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }
}
