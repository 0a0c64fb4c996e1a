/*
 * Runs JSCollectMembersToImplementProcessor over parsed TypeScript classes. The test subclass
 * replaces the processor's member handling with a recorder of member names, and its result sink
 * with a plain list. The first test calls execute on a class directly. The second lets the class's
 * own processDeclarations drive the processor along its extends chain. The tests expect false
 * where members were found and handed over, and true where there were none.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.resolve.JSCollectMembersToImplementProcessor;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.intellij.lang.javascript.parsing.JSParsingTestUtil.parse;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The members a class still has to implement are gathered from the interfaces it implements and the interfaces those
 * extend; a class whose interfaces declare nothing lets a TypeScript walk go on up the hierarchy, and a class hands the walk
 * its super classes.
 */
class JSCollectMembersToImplementProcessorTest {
  @Test
  void collectsTheMembersOfImplementedInterfacesAndTheirSuperInterfaces() throws Exception {
    String text = """
      interface Shape { area(): number; }
      interface Solid extends Shape { volume(): number; }
      interface Empty {}
      class Cube implements Solid {}
      class Blank implements Empty {}
      """;
    PsiFile file = parse("c.ts", TypeScriptFileType.INSTANCE, text);
    // Classes in source order: index 0 is Cube and index 1 is Blank.
    List<TypeScriptClass> classes = List.copyOf(PsiTreeUtil.findChildrenOfType(file, TypeScriptClass.class));

    List<String> names = new ArrayList<>();
    assertFalse(collector(classes.get(0), names).execute(classes.get(0), ResolveState.initial()));
    // Solid's own member comes before volume's parent member area, which Solid takes from Shape.
    assertEquals(List.of("volume", "area"), names);

    names.clear();
    // Empty declares nothing, so no names are recorded and execute returns true.
    assertTrue(collector(classes.get(1), names).execute(classes.get(1), ResolveState.initial()));
    assertEquals(List.of(), names);
  }

  @Test
  void aClassPassesTheWalkOnToItsSuperClassWhoseInterfacesGiveTheMembers() throws Exception {
    String text = """
      interface Shape { area(): number; }
      class Base implements Shape { area() { return 0; } }
      class Square extends Base { side() { return 1; } }
      """;
    PsiFile file = parse("s.ts", TypeScriptFileType.INSTANCE, text);
    // Index 1 is Square; Base, at index 0, is the class with the implements clause.
    TypeScriptClass square = List.copyOf(PsiTreeUtil.findChildrenOfType(file, TypeScriptClass.class)).get(1);

    List<String> names = new ArrayList<>();
    assertFalse(square.processDeclarations(collector(square, names), ResolveState.initial(), square, square));
    // Square implements nothing itself, so area can only come from Base's clause; Square's own
    // method side is not collected.
    assertEquals(List.of("area"), names);
  }

  /**
   * The returned processor appends each member's name to names in the order processMembers
   * receives the members, so callers can assert that order.
   */
  private static JSCollectMembersToImplementProcessor collector(PsiElement place, List<String> names) {
    return new JSCollectMembersToImplementProcessor(place, false) {
      @Override
      protected void processMembers(List<? extends PsiElement> members) {
        for (PsiElement member : members) names.add(((PsiNamedElement)member).getName());
      }

      @Override
      protected ResultSink createResultSink() {
        return new ResultSink() {
          private final List<PsiElement> myResults = new ArrayList<>();

          @Override
          public String getName() {
            return null;
          }

          @Override
          public boolean addResult(PsiElement element, ResolveState state) {
            return myResults.add(element);
          }

          @Override
          public List<PsiElement> getResults() {
            // An empty sink reports null rather than an empty list.
            return myResults.isEmpty() ? null : myResults;
          }

          // Candidates with a problem are dropped, so only elements passed to addResult count as
          // results.
          @Override
          public void addPossibleCandidateResult(PsiElement element, JSResolveResult.ProblemKind problemKind) {
          }
        };
      }
    };
  }
}
