/*
 * Builds tsc model objects from TscObjectBuilder data maps and checks which model class the flags
 * and objectFlags select. It also checks how builders nested inside data resolve, including a
 * cycle, and how getFlagNames names the bits of a flag value.
 */
package com.intellij.lang.typescript.tsc.gen

import com.intellij.lang.typescript.tsc.getFlagNames
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TscObjectModelTest {
  /**
   * The builder is filled but not built, so callers either build it or nest it as a value inside
   * another builder.
   */
  private fun type(vararg properties: Pair<TypeObjectProperty, Any>): TscObjectBuilder<TypeObjectProperty> =
    TscObjectBuilder(TypeObjectFactory).also { builder -> properties.forEach { (key, value) -> builder.data[key] = value } }

  @Test
  fun `compiler types become model objects chosen by their flags`() {
    val literal = type(TypeObjectProperty.flags to TypeFlagsValues.StringLiteral, TypeObjectProperty.value to "ok").build()
    assertEquals("ok", (literal as StringLiteralType).value)

    val anonymous = type(TypeObjectProperty.flags to TypeFlagsValues.Object,
                         TypeObjectProperty.objectFlags to ObjectFlagsValues.Anonymous).build()
    assertTrue(anonymous is AnonymousTypeImpl)

    // tuple is nested unbuilt as the reference's target; the reference comes out as a tuple
    // reference because of that target.
    val tuple = type(TypeObjectProperty.flags to TypeFlagsValues.Object, TypeObjectProperty.objectFlags to ObjectFlagsValues.Tuple)
    val reference = type(TypeObjectProperty.flags to TypeFlagsValues.Object,
                         TypeObjectProperty.objectFlags to ObjectFlagsValues.Reference,
                         TypeObjectProperty.target to tuple).build()
    assertTrue(reference is TupleTypeReferenceImpl, reference.javaClass.name)

    // A value with both the Union and Null bits set still builds a UnionTypeImpl.
    val union = type(TypeObjectProperty.flags to (TypeFlagsValues.Union or TypeFlagsValues.Null)).build()
    assertTrue(union is UnionTypeImpl)
  }

  @Test
  fun `nested builders resolve to one instance also through a cycle`() {
    // objectFlags 0 sets no object kind.
    val first = type(TypeObjectProperty.flags to TypeFlagsValues.Object, TypeObjectProperty.objectFlags to 0)
    val second = type(TypeObjectProperty.flags to TypeFlagsValues.Object, TypeObjectProperty.objectFlags to 0,
                      TypeObjectProperty.target to first)
    // The two builders are linked both ways through target only after both exist, making a cycle.
    first.data[TypeObjectProperty.target] = second
    first.data[TypeObjectProperty.types] = arrayListOf<Any?>(second, "plain")

    // Building first also builds second through target, and second's target resolves back to the
    // same built object.
    val built = first.build() as TscObject<*>
    val builtSecond = built.data[TypeObjectProperty.target] as TscObject<*>
    assertSame(built, builtSecond.data[TypeObjectProperty.target])
    // A builder inside a list is replaced by its built object; the plain string stays as it is.
    assertEquals(listOf(builtSecond, "plain"), built.data[TypeObjectProperty.types])
    // A second build returns the same instance, so each builder keeps the object it made.
    assertSame(built, first.build())
  }

  @Test
  fun `a type without flags cannot be built`() {
    // Without flags, build throws NullPointerException.
    assertThrows<NullPointerException> { type(TypeObjectProperty.value to "x").build() }
  }

  @Test
  fun `flag names show each set bit and the masks that cover it`() {
    // The names give the set bit as "StringLiteral(1 shl 7)" and the covering mask "Literal(...)"
    // without a shift. No name starting with "Number" appears, since none of those bits is set.
    val names = getFlagNames(TypeFlagsValues.StringLiteral, TypeFlagsValues::class)
    assertTrue("StringLiteral(1 shl 7)" in names, names.toString())
    assertTrue(names.any { it.startsWith("Literal(") && !it.contains("shl") }, names.toString())
    assertTrue(names.none { it.startsWith("Number") }, names.toString())
    // A value of zero has no set bits and gives an empty list.
    assertEquals(emptyList<String>(), getFlagNames(0, TypeFlagsValues::class))
  }
}
