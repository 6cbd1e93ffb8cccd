// Stand-in for owo-lib braid's label widget, which is not served here.
package io.wispforest.owo.braid.widgets.label

import io.wispforest.owo.braid.core.Alignment
import io.wispforest.owo.braid.core.Color
import io.wispforest.owo.braid.framework.widget.Widget
import net.minecraft.class_2561

class LabelStyle(val alignment: Alignment?, val color: Color?, val scale: Double?, val shadow: Boolean)

class Label(val style: LabelStyle, val softWrap: Boolean, val overflow: Overflow, val text: class_2561) : Widget() {
    constructor(style: LabelStyle, softWrap: Boolean, text: class_2561) : this(style, softWrap, Overflow.SHOW, text)

    enum class Overflow { SHOW }
}
