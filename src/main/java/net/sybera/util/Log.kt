package net.sybera.util

/** Console logging. Warnings and errors go to stderr. */
object Log {
    private const val PREFIX = "[SybeRa]"

    /**
     * Info goes to stdout, unlike warn and error.
     */
    fun info(msg: String) = println("$PREFIX $msg")

    fun warn(msg: String) = System.err.println("$PREFIX $msg")

    fun error(msg: String, t: Throwable? = null) {
        System.err.println("$PREFIX $msg")
        // The stack trace also goes to stderr, after the message.
        t?.printStackTrace()
    }
}
