package ir.nordetor.application.view.main

import kotlinx.coroutines.CoroutineScope

/**
 * Run when the nearby item is chosen while the first-show flag is set: shows the introduce dialog.
 */
class FirstShowCoroutine(private val listener: NavigationItemSelectedListener) :
    suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.activity.showIntroduceDialog()
    }
}
