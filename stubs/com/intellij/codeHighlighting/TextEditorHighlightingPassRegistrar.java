// Stand-in for the host platform's TextEditorHighlightingPassRegistrar: the project's highlighting pass factories, in the
// order they were registered, each with an id.
package com.intellij.codeHighlighting;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextEditorHighlightingPassRegistrar {
  private static final Key<TextEditorHighlightingPassRegistrar> KEY = Key.create("TextEditorHighlightingPassRegistrar");
  private final List<TextEditorHighlightingPassFactory> myFactories = new CopyOnWriteArrayList<>();

  public static @NotNull TextEditorHighlightingPassRegistrar getInstance(@NotNull Project project) {
    synchronized (KEY) {
      TextEditorHighlightingPassRegistrar registrar = project.getUserData(KEY);
      if (registrar == null) {
        registrar = new TextEditorHighlightingPassRegistrar();
        project.putUserData(KEY, registrar);
      }
      return registrar;
    }
  }

  /** Registers the factory; the ids it runs after are kept by the host's daemon, which does not run here. Returns its id. */
  public int registerTextEditorHighlightingPass(@NotNull TextEditorHighlightingPassFactory factory, int @Nullable [] runAfterCompletionOf,
                                                int @Nullable [] runAfterOfStartingOf, boolean runIntentionsPassAfter, int forcedPassId) {
    myFactories.add(factory);
    return forcedPassId > 0 ? forcedPassId : 100 + myFactories.size();
  }

  public @NotNull List<TextEditorHighlightingPassFactory> getFactories() {
    return List.copyOf(myFactories);
  }
}
