// Stand-in for Minecraft's identifier (class_2960) and literal text (class_2561), written from
// the mod's calls; the game itself is not served here.
package net.minecraft

/** A namespaced id, `ns:path`, checked for the characters the game allows; equal by value. */
class class_2960 private constructor(private val namespace: String, private val path: String) {

    fun method_12836(): String = namespace

    override fun equals(other: Any?): Boolean =
        other is class_2960 && other.namespace == namespace && other.path == path

    override fun hashCode(): Int = 31 * namespace.hashCode() + path.hashCode()

    override fun toString(): String = "$namespace:$path"

    companion object {
        private val NAMESPACE = Regex("[a-z0-9_.-]+")
        private val PATH = Regex("[a-z0-9/._-]+")

        fun method_60655(namespace: String, path: String): class_2960 {
            require(NAMESPACE.matches(namespace)) { "Non [a-z0-9_.-] character in namespace of location: $namespace:$path" }
            require(PATH.matches(path)) { "Non [a-z0-9/._-] character in path of location: $namespace:$path" }
            return class_2960(namespace, path)
        }

        /** `ns:path`, or a bare path in the `minecraft` namespace. */
        fun method_60654(id: String): class_2960 {
            // A leading ':' leaves an empty namespace and throws here; the game reads such an id
            // in the minecraft namespace.
            val colon = id.indexOf(':')
            return if (colon < 0) method_60655("minecraft", id)
            else method_60655(id.substring(0, colon), id.substring(colon + 1))
        }
    }
}

/** Text that keeps its string for printing. */
class class_2561 private constructor(val string: String) {
    override fun toString(): String = string

    companion object {
        fun method_43470(text: String): class_2561 = class_2561(text)
    }
}
