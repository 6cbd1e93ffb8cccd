// Stand-in for Brigadier's literal builder, which is not served here.
package com.mojang.brigadier.builder

import com.mojang.brigadier.Command

class LiteralArgumentBuilder<S>(val literal: String) {
    val children = ArrayList<LiteralArgumentBuilder<S>>()
    var command: Command<S>? = null
        private set

    fun then(child: LiteralArgumentBuilder<S>): LiteralArgumentBuilder<S> = apply { children += child }

    fun executes(command: Command<S>): LiteralArgumentBuilder<S> = apply { this.command = command }
}
