/*
 * Opens a project over a temporary folder that holds one TypeScript class, wraps its field and its
 * method as JSNamedElementNode entries, and checks how JSGenerateMemberChooser shows them and
 * filters them by kind. The chooser is fed both nodes, its toolbar actions go into a fresh group,
 * and invoking one of its toggles changes the shown list.
 */
package com.intellij.lang.javascript.generation;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptField;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import host.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JSGenerateMemberChooserTest {
  // The chooser shows a class's members under the class, offers a filter for each kind of
  // member present, and turning the method filter off leaves the fields.
  @Test
  void filtersMembersByKind(@TempDir Path folder) throws Exception {
    // The class has exactly one field and one method, so each member kind yields one filter.
    String text = "class Shape {\n  width: number = 1;\n  area() { return 0; }\n}\n";
    var file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text));
    Project project = Launcher.run(new String[]{folder.toString()}).getProject();
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    // findChildOfType returns the first match in tree order; the field is cast to PsiNamedElement
    // for the node constructor.
    JSNamedElementNode field = new JSNamedElementNode((PsiNamedElement)PsiTreeUtil.findChildOfType(psiFile, TypeScriptField.class));
    JSNamedElementNode method = new JSNamedElementNode(PsiTreeUtil.findChildOfType(psiFile, JSFunction.class));

    JSGenerateMemberChooser chooser = new JSGenerateMemberChooser(List.of(field, method), false, true, project, null);
    // With every filter on, the elements appear in the order they were given.
    assertEquals(List.of(field, method), chooser.getShownElements());
    assertEquals("Shape", field.getParentNodeDelegate().getText());

    DefaultActionGroup group = new DefaultActionGroup();
    chooser.fillToolbarActions(group);
    // Only toggle actions count as kind filters, and other toolbar actions are dropped; two
    // remain, one for each kind present.
    List<AnAction> filters = group.getChildActionsOrStubs().stream().filter(a -> a instanceof ToggleAction).toList();
    assertEquals(2, filters.size());
    // The first toggle is the method filter here, so invoking it hides area and leaves the field
    // alone.
    ActionUtil.invokeAction(filters.get(0), DataContext.EMPTY_CONTEXT, "", null, null);
    assertEquals(List.of(field), chooser.getShownElements());
  }
}
