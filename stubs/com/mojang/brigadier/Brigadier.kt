// Stand-in for Brigadier's dispatcher and command type, which are not served here. Only literals:
// execute walks the words of the typed line.
package com.mojang.brigadier

import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext

fun interface Command<S> {
    fun run(context: CommandContext<S>): Int
}

class CommandDispatcher<S> {
    private val roots = ArrayList<LiteralArgumentBuilder<S>>()

    fun register(command: LiteralArgumentBuilder<S>) {
        roots += command
    }

    /** Runs the command the words of [input] name; an unknown or incomplete one throws. */
    fun execute(input: String, source: S): Int {
        var nodes: List<LiteralArgumentBuilder<S>> = roots
        var node: LiteralArgumentBuilder<S>? = null
        for (word in input.trim().split(Regex("\\s+"))) {
            // This stub throws IllegalArgumentException, where Brigadier throws
            // CommandSyntaxException.
            node = nodes.firstOrNull { it.literal == word }
                ?: throw IllegalArgumentException("Unknown or incomplete command: $input")
            nodes = node.children
        }
        val command = node?.command ?: throw IllegalArgumentException("Unknown or incomplete command: $input")
        return command.run(CommandContext(source))
    }
}
