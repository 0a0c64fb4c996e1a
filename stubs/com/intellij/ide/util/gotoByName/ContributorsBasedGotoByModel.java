// Stand-in for the host platform's ContributorsBasedGotoByModel: a go-to model over the contributors registered under an extension point.
package com.intellij.ide.util.gotoByName;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class ContributorsBasedGotoByModel implements ChooseByNameModel {
  protected final Project myProject;
  private final ExtensionPointName<ChooseByNameContributor> myContributors;

  protected ContributorsBasedGotoByModel(@NotNull Project project, @NotNull ExtensionPointName<ChooseByNameContributor> contributors) {
    myProject = project;
    myContributors = contributors;
  }

  @Override
  public String @NotNull [] getNames(boolean checkBoxState) {
    Set<String> names = new LinkedHashSet<>();
    for (ChooseByNameContributor contributor : myContributors.getExtensionList()) {
      Collections.addAll(names, contributor.getNames(myProject, checkBoxState));
    }
    return names.toArray(String[]::new);
  }

  @Override
  public Object @NotNull [] getElementsByName(@NotNull String name, boolean checkBoxState, @NotNull String pattern) {
    List<Object> elements = new ArrayList<>();
    for (ChooseByNameContributor contributor : myContributors.getExtensionList()) {
      Collections.addAll(elements, contributor.getItemsByName(name, pattern, myProject, checkBoxState));
    }
    return elements.toArray();
  }

  @Override
  public @Nullable String getFullName(@NotNull Object element) {
    if (element instanceof PsiNamedElement namedElement) return namedElement.getName();
    if (element instanceof NavigationItem item) return item.getName();
    return null;
  }

  @Override
  public String @NotNull [] getSeparators() {
    return new String[]{"."};
  }

  public @NotNull ChooseByNameItemProvider getItemProvider(@Nullable PsiElement context) {
    return new DefaultChooseByNameItemProvider(context);
  }
}
