/*
 * Lets a listener be told when introducing a person has finished.
 */
package ir.nordetor.application.view.introducepeople.callback

interface IIntroducePeopleFragmentCallback {
    fun onIntroducePersonCompleted()
}
