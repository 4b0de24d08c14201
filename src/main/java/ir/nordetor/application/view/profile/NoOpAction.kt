/*
 * A shared function object that does nothing when invoked.
 */
package ir.nordetor.application.view.profile

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
