// Stand-in for the Django plug-in's Django application: its models file and model classes.
package com.jetbrains.django.model.modelApi;

import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.types.TypeEvalContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface DjangoApplication {
  @Nullable PsiFile getModel();

  @NotNull List<DjangoModelClass> getModelClasses(@NotNull TypeEvalContext context);
}
