/*
 * Holds two shared Gson instances, one compact and one pretty-printing.
 */
package net.sybera.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** Shared Gson instances. */
object Json {
    val compact: Gson = Gson()
    /**
     * Writes characters such as <, > and & literally, not as unicode escapes.
     */
    val pretty: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
}
