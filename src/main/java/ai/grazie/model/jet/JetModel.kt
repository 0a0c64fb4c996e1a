/*
 * Defines a closed set of model descriptors grouped by language and size, each with a fixed id
 * string from which the tag and path names are derived; the companion object lists them all.
 */
package ai.grazie.model.jet

public sealed class JetModel {
    public abstract val id: String
    /**
     * Reads id through a bound property reference, so tag equals id unless a subclass overrides
     * it.
     */
    public open val tag: String by ::id

    /**
     * Example: "jet-kt-tiny" becomes "jet.kt.tiny".
     */
    public val path: String get() = id.replace("-", ".")

    public object HCL {
        public object Tiny : JetModel() {
            override val id: String get() = "jet-hcl-tiny"
        }

        public object Small : JetModel() {
            override val id: String get() = "jet-hcl-small"
        }
    }

    public object Kotlin {
        public object Tiny : JetModel() {
            override val id: String get() = "jet-kt-tiny"
        }

        public object Small : JetModel() {
            override val id: String get() = "jet-kt-small"
        }
    }

    public object Python {
        public object Tiny : JetModel() {
            override val id: String get() = "jet-py-tiny"
            /**
             * Here the tag spells out the language name, so it differs from the id.
             */
            override val tag get() = "jet-python-tiny"
        }

        public object Small : JetModel() {
            override val id: String get() = "jet-py-small"
            override val tag get() = "jet-python-small"
        }
    }

    public object CSharp {
        public object Tiny : JetModel() {
            override val id: String get() = "jet-cs-tiny"
            override val tag: String get() = "jet-csharp-tiny"
        }
    }

    public companion object {
        /**
         * Built on first access, so a new descriptor is absent here until it is added to this
         * list.
         */
        public val all: List<JetModel> by lazy {
            listOf(
                HCL.Tiny,
                HCL.Small,

                Kotlin.Tiny,
                Kotlin.Small,

                Python.Tiny,
                Python.Small,

                CSharp.Tiny,
            )
        }
    }
}
