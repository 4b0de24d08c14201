/*
 * Wraps a Boolean callback so each invoke passes its value straight to block.
 */
package ir.nordetor.application.view.main

class DrawOverlaysDialogBlock(val block: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        block(value)
    }

}
