/*
 * Builds JavaScript files over in-memory LightVirtualFiles in a HostProject rooted in a JUnit
 * temporary directory, then checks what the control-flow service and the dataflow processor derive
 * from them. The first test walks a file's instruction list in order, records reads and condition
 * branches as text and checks reachability and caching. The other two run JSControlFlowProcessor
 * over a function with six fresh collections, then read back only the overwritten-values map and
 * the read-before-write map. Both are keyed by PSI, so they are turned into names and texts before
 * comparing.
 */
package com.intellij.lang.javascript.psi.controlflow;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.inspection.dataflow.JSControlFlowProcessor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSConditionInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSEntryPointInstruction;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSReadWriteInstruction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The control flow a file's scope gets from the project's control-flow service: entry, reads of names, the branches of an if
 * statement, exit; the dataflow over it sees writes by assignment, declaration and for-in/for-of (to the names of their patterns
 * too) in their order.
 */
class JSControlFlowServiceTest {
  @TempDir
  Path dir;

  @Test
  void flowOfFileHasEntryReadsBranchesAndExit() {
    String text = "if (a) b;\nelse c;\n";
    HostProject project = new HostProject(dir);
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(project), new LightVirtualFile("a.js", JavaScriptFileType.INSTANCE, text), false);
    // The parser definition for JavaScript makes the PsiFile straight from the view provider, with
    // no file on disk.
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);

    JSControlFlowService.JSControlFlow flow = JSControlFlowService.getService(project).getControlFlow((JSFile)file);
    Instruction[] instructions = flow.getInstructions();
    assertInstanceOf(JSEntryPointInstruction.class, instructions[0]);
    assertSame(file, ((JSEntryPointInstruction)instructions[0]).getScope());
    // The exit is taken as the last instruction of the array.
    Instruction exit = instructions[instructions.length - 1];
    assertNull(exit.getElement());
    // the exit is reached from the end of each branch
    assertEquals(2, exit.allPred().size());

    List<String> steps = new ArrayList<>();
    for (Instruction instruction : instructions) {
      if (instruction instanceof JSReadWriteInstruction) {
        // Each read or write becomes its access kind and the element text, for example "Read a".
        steps.add(((JSReadWriteInstruction)instruction).getAccess() + " " + instruction.getElement().getText());
      }
      else if (instruction instanceof JSConditionInstruction) {
        // A condition instruction records which branch it opens, so `if (a)` gives "true a" before
        // the then-branch and "false a" before the else-branch.
        steps.add(((JSConditionInstruction)instruction).getValue() + " " + instruction.getElement().getText());
      }
      assertFalse(flow.isCFUnreachable(instruction));
    }
    // `a` is read once, then the true marker, `b`, the false marker and `c` follow in that order.
    assertEquals(List.of("Read a", "true a", "Read b", "false a", "Read c"), steps);
    // the flow is kept for the scope until it changes
    assertSame(flow, JSControlFlowService.getService(project).getControlFlow((JSFile)file));
  }

  @Test
  void dataflowSeesAssignmentsAfterTheirValueAndForInVariablesWritten() {
    // In this text `x = 1` is read by `x + 1`, `x + 1` is replaced by `2` unread, and `2` is read
    // by `g(x)`. The remaining lines write `k`, `y`, `d`, `a`, `b` and `e` through for-in, array
    // assignment and for-of patterns before each is read.
    String text = "function f(o) {\n  var x = 1;\n  x = x + 1;\n  x = 2;\n  g(x);\n  var k;\n  for (k in o) g(k);\n" +
                  "  for (var y in o) g(y);\n  var d;\n  [d] = o;\n  g(d);\n" +
                  "  for (const {a} of o) g(a);\n  for (const [b] of o) g(b);\n  var e;\n  for ([e] of o) g(e);\n}\n";
    HostProject project = new HostProject(dir);
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(project), new LightVirtualFile("b.js", JavaScriptFileType.INSTANCE, text), false);
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
    JSFunction function = PsiTreeUtil.findChildOfType(file, JSFunction.class);

    Map<JSExpression, JSVariable> readWithoutInitialization = new HashMap<>();
    Map<JSVariable, Set<JSExpression>> overwritten = new HashMap<>();
    // Of the six collections, only the second (reads without initialization) and the sixth
    // (overwritten values) are inspected; the rest are thrown away.
    JSControlFlowProcessor.processControlFlow(function, new JSControlFlowProcessor(
      new HashMap<>(), readWithoutInitialization, new HashSet<>(), new HashSet<>(), new HashSet<>(), overwritten));

    // 1 is read by 'x = x + 1' before it is replaced; 'x + 1' is replaced by 2 unread
    Map<String, List<String>> overwrittenByName = new HashMap<>();
    // The values are kept as expression texts per variable name so the expected lists can be
    // written as strings.
    overwritten.forEach((variable, values) -> overwrittenByName.put(variable.getName(), values.stream().map(PsiElement::getText).toList()));
    // Only `x + 1` is listed: `1` was read before being replaced, and `2` is read by the call.
    assertEquals(List.of("x + 1"), overwrittenByName.get("x"));
    // the for-in variables get the keys of o, d its first element, the names in for-of patterns its items, before they are read
    assertEquals(Map.of(), readWithoutInitialization);
  }

  @Test
  void incrementAndDecrementReadAndWriteTheirOperand() {
    // `i++` reads 0 and writes a new value, and `i = 5` then replaces that value without a read;
    // `--j` and `j = 1` work the same way.
    String text = "function f() {\n  var i = 0;\n  i++;\n  i = 5;\n  var j = 0;\n  --j;\n  j = 1;\n  g(i, j);\n}\n";
    HostProject project = new HostProject(dir);
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(project), new LightVirtualFile("c.js", JavaScriptFileType.INSTANCE, text), false);
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
    JSFunction function = PsiTreeUtil.findChildOfType(file, JSFunction.class);

    Map<JSVariable, Set<JSExpression>> overwritten = new HashMap<>();
    JSControlFlowProcessor.processControlFlow(function, new JSControlFlowProcessor(
      new HashMap<>(), new HashMap<>(), new HashSet<>(), new HashSet<>(), new HashSet<>(), overwritten));

    // 0 is read by i++ and --j; the values they write are replaced unread
    Map<String, List<String>> overwrittenByName = new HashMap<>();
    overwritten.forEach((variable, values) -> overwrittenByName.put(variable.getName(), values.stream().map(PsiElement::getText).toList()));
    // The overwritten expression recorded for an increment or decrement is its operand, so the
    // texts are "i" and "j" rather than "i++" or "--j".
    assertEquals(Map.of("i", List.of("i"), "j", List.of("j")), overwrittenByName);
  }
}
