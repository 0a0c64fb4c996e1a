// Stand-in for the Django plug-in's DjangoModelClass: a model class of a Django application.
package com.jetbrains.django.model.modelApi;

import com.jetbrains.python.psi.PyClass;
import org.jetbrains.annotations.NotNull;

public interface DjangoModelClass {
  @NotNull PyClass getPyClass();
}
