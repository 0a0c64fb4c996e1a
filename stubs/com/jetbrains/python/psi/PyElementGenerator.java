// Stand-in for the Python plug-in's PyElementGenerator: builds Python tree elements from text.
package com.jetbrains.python.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.PythonLanguage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyElementGenerator {
  private final Project myProject;

  protected PyElementGenerator(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull PyElementGenerator getInstance(@NotNull Project project) {
    return new PyElementGenerator(project);
  }

  /**
   * Parses the text as a Python file and returns its first element of the class; fails when there is none.
   */
  public <T> @NotNull T createFromText(@NotNull LanguageLevel languageLevel, @NotNull Class<T> aClass, @NotNull String text) {
    PsiFile file = PsiFileFactory.getInstance(myProject).createFileFromText("dummy.py", PythonLanguage.INSTANCE, text);
    @SuppressWarnings("unchecked")
    T result = file == null ? null : (T)PsiTreeUtil.findChildOfType(file, (Class<? extends PsiElement>)aClass);
    if (result == null) throw new IllegalArgumentException("No " + aClass.getSimpleName() + " in: " + text);
    return result;
  }

  /**
   * The ellipsis expression "...".
   */
  public @NotNull PyExpression createEllipsis() {
    return createFromText(LanguageLevel.getDefault(), PyExpression.class, "...");
  }

  /**
   * A named parameter "name: annotation = defaultValue", the annotation and default left out when null.
   */
  public @Nullable PyNamedParameter createParameter(@NotNull String name, @Nullable String defaultValue, @Nullable String annotation,
                                                    @NotNull LanguageLevel languageLevel) {
    String parameter = name + (annotation != null ? ": " + annotation : "") + (defaultValue != null ? " = " + defaultValue : "");
    PyFunction function = createFromText(languageLevel, PyFunction.class, "def f(" + parameter + "): pass");
    return PsiTreeUtil.findChildOfType(function.getParameterList(), PyNamedParameter.class);
  }
}
