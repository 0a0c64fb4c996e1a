// Stand-in for the Ruby plug-in's TypeInferenceContext: Ruby type inference, which the stand-in host does not run.
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public final class TypeInferenceContext {
  private TypeInferenceContext() {
  }

  public static @NotNull TypeInferenceContext getInstance(@NotNull Project project) {
    return new TypeInferenceContext();
  }

  /** Nothing is inferred: the type is unknown and has no name. */
  public @NotNull RType inferControlFlowBasedReturnType(@NotNull RMethod method) {
    return () -> null;
  }
}
