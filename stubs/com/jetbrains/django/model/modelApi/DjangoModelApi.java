// Stand-in for the Django plug-in's DjangoModelApi: the Django applications of a module; without Django support no API is created here.
package com.jetbrains.django.model.modelApi;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface DjangoModelApi {
  @NotNull List<DjangoApplication> getApplications();

  static @NotNull Creation create(@NotNull Module module) {
    return new Creation(null);
  }

  /** The outcome of creating the API: the API, or null when the module has no usable Django setup. */
  final class Creation {
    private final DjangoModelApi api;

    public Creation(@Nullable DjangoModelApi api) {
      this.api = api;
    }

    public @Nullable DjangoModelApi getSuccessOrNull() {
      return api;
    }
  }
}
