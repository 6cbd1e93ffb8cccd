// Stand-in for Brigadier's command context, which is not served here.
package com.mojang.brigadier.context

class CommandContext<S>(val source: S)
