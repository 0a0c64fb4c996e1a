// Stand-in for the Ruby plug-in's RubyVirtualFileScanner: which files are Ruby files.
package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public final class RubyVirtualFileScanner {
  private static final Set<String> EXTENSIONS = Set.of("rb", "rake", "gemspec", "ru");
  private static final Set<String> NAMES = Set.of("Rakefile", "Gemfile");

  private RubyVirtualFileScanner() {
  }

  public static boolean isRubyFile(@NotNull VirtualFile file) {
    return !file.isDirectory() && (EXTENSIONS.contains(file.getExtension()) || NAMES.contains(file.getName()));
  }
}
