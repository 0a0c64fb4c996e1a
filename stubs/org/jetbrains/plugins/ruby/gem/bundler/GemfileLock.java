// Stand-in for the Ruby plug-in's GemfileLock: the gems a Gemfile.lock pins (the "specs:" entries of its sections).
package org.jetbrains.plugins.ruby.gem.bundler;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GemfileLock {
  private static final Pattern SPEC = Pattern.compile("^ {4}([^ (]+) \\(([^)]+)\\)$");
  private final List<GemSpec> mySpecs;

  private GemfileLock(@NotNull List<GemSpec> specs) {
    mySpecs = specs;
  }

  /** Reads the lock file's text: a gem is a line indented by four spaces, `name (version)`. */
  public static @NotNull GemfileLock parse(@NotNull CharSequence text) {
    List<GemSpec> specs = new ArrayList<>();
    for (String line : text.toString().split("\\R")) {
      Matcher matcher = SPEC.matcher(line);
      if (matcher.matches()) specs.add(new GemSpec(matcher.group(1), matcher.group(2)));
    }
    return new GemfileLock(specs);
  }

  public @NotNull List<GemSpec> getGemSpecs() {
    return mySpecs;
  }

  public static final class GemSpec {
    private final String myName;
    private final String myVersion;

    public GemSpec(@NotNull String name, @NotNull String version) {
      myName = name;
      myVersion = version;
    }

    public @NotNull String getName() {
      return myName;
    }

    public @NotNull String getVersion() {
      return myVersion;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof GemSpec spec && myName.equals(spec.myName) && myVersion.equals(spec.myVersion);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myName, myVersion);
    }
  }
}
