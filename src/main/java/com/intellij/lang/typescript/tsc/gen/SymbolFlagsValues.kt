package com.intellij.lang.typescript.tsc.gen

/**
 * Bit flags for a symbol; each single flag owns one bit, and the composite values below are unions
 * of them, tested with `and` against a symbol's flags.
 */
object SymbolFlagsValues {
    var None = 0
        private set
    val FunctionScopedVariable = 1 shl 0 // Variable (var) or parameter
    val BlockScopedVariable = 1 shl 1 // A block-scoped variable (let or const)
    val Property = 1 shl 2 // Property or enum member or static class member
    val EnumMember = 1 shl 3 // Enum member
    val Function = 1 shl 4 // Function or function expression or static local
    /**
     * Renamed on the JVM so the getter does not clash with the `getClass()` inherited from Object.
     */
    @get:JvmName("getClass_2")
    val Class = 1 shl 5 // Class
    val Interface = 1 shl 6 // Interface
    val ConstEnum = 1 shl 7 // Const enum
    val RegularEnum = 1 shl 8 // Regular enum or static enum member
    val ValueModule = 1 shl 9 // Instantiated module
    val NamespaceModule = 1 shl 10 // Uninstantiated module
    val TypeLiteral = 1 shl 11 // Type Literal or mapped type
    val ObjectLiteral = 1 shl 12 // Object literal
    val Method = 1 shl 13 // Method
    val Constructor = 1 shl 14 // Constructor
    val GetAccessor = 1 shl 15 // Get accessor
    val SetAccessor = 1 shl 16 // Set accessor
    val Signature = 1 shl 17 // Call, construct, or index signature
    val TypeParameter = 1 shl 18 // Type parameter
    val TypeAlias = 1 shl 19 // Type alias
    val ExportValue = 1 shl 20 // Exported value marker
    val Alias = 1 shl 21 // An alias for another symbol
    val Prototype = 1 shl 22 // Prototype property (no source representation)
    val ExportStar = 1 shl 23 // Export * declaration
    val Optional = 1 shl 24 // Optional property
    val Transient = 1 shl 25 // Transient symbol (created during type check)
    val Assignment = 1 shl 26 // Assignment treated as declaration (eg `this.prop = 1`)
    val ModuleExports = 1 shl 27 // Symbol for CommonJS `module` of `module.exports = ref`
    /**
     * ModuleExports is not part of All, so a mask built from All never matches a symbol carrying
     * only that bit.
     */
    val All = FunctionScopedVariable or BlockScopedVariable or Property or EnumMember or Function or
            Class or Interface or ConstEnum or RegularEnum or ValueModule or NamespaceModule or TypeLiteral or
            ObjectLiteral or Method or Constructor or GetAccessor or SetAccessor or Signature or TypeParameter or
            TypeAlias or ExportValue or Alias or Prototype or ExportStar or Optional or Transient

    val Enum = RegularEnum or ConstEnum
    val Variable = FunctionScopedVariable or BlockScopedVariable // Variable or parameter
    /**
     * Value and Type overlap: Class, Enum and EnumMember sit in both, so one symbol can occupy
     * both spaces.
     */
    val Value = Variable or Property or EnumMember or ObjectLiteral or Function or Class or Enum or ValueModule or Method or
            GetAccessor or SetAccessor // Variables, properties, parameters, enum members
    val Type = Class or Interface or Enum or EnumMember or TypeLiteral or TypeParameter or TypeAlias // Types
    val Namespace = ValueModule or NamespaceModule or Enum
    val Module = ValueModule or NamespaceModule
    val Accessor = GetAccessor or SetAccessor

    // Variables can be redeclared, but can not redeclare a block-scoped declaration with the
    // same name, or any other value that is not a variable, e.g. ValueModule or Class
    val FunctionScopedVariableExcludes = Value and FunctionScopedVariable.inv()

    // Block-scoped declarations are not allowed to be re-declared
    // they can not merge with anything in the value space
    val BlockScopedVariableExcludes = Value

    val ParameterExcludes = Value
    val PropertyExcludes = None
    val EnumMemberExcludes = Value or Type
    /**
     * Functions may share a name with other functions, value modules and classes; any other value
     * conflicts.
     */
    val FunctionExcludes = Value and (Function or ValueModule or Class).inv()
    /**
     * Class may merge with a value module, an interface or a function; every other value or type
     * bit conflicts.
     */
    val ClassExcludes = (Value or Type) and (ValueModule or Interface or Function).inv()
    val InterfaceExcludes = Type and (Class or Interface).inv()
    val RegularEnumExcludes = (Value or Type) and (RegularEnum or ValueModule).inv() // regular enums merge only with regular enums and modules
    val ConstEnumExcludes = (Value or Type) and ConstEnum.inv() // const enums merge only with const enums
    val ValueModuleExcludes = Value and (Function or Class or RegularEnum or ValueModule).inv()
    var NamespaceModuleExcludes = 0
        private set
    val MethodExcludes = Value and Method.inv()
    /**
     * A get accessor conflicts with every value except its matching set accessor, so a get/set
     * pair can share a name.
     */
    val GetAccessorExcludes = Value and SetAccessor.inv()
    val SetAccessorExcludes = Value and GetAccessor.inv()
    val AccessorExcludes = Value and Accessor.inv()
    val TypeParameterExcludes = Type and TypeParameter.inv()
    val TypeAliasExcludes = Type
    val AliasExcludes = Alias

    val ModuleMember = Variable or Function or Class or Interface or Enum or Module or TypeAlias or Alias

    val ExportHasLocal = Function or Class or Enum or ValueModule

    val BlockScoped = BlockScopedVariable or Class or Enum

    val PropertyOrAccessor = Property or Accessor

    val ClassMember = Method or Accessor or Property

    // The set of things we consider semantically classifiable.
    val Classifiable = Class or Enum or TypeAlias or Interface or TypeParameter or Module or Alias

    val LateBindingContainer = Class or Interface or TypeLiteral or ObjectLiteral or Function

    val ExportSupportsDefaultModifier = Class or Function or Interface
    /**
     * Bitwise complement: every bit but Class, Function and Interface, including bits above
     * ModuleExports, so the result is negative as an Int.
     */
    val ExportDoesNotSupportDefaultModifier = ExportSupportsDefaultModifier.inv()
}
