/*
 * Defines the profile screen's data contract: LiveData streams of loading resources for the
 * profile, skills, collections and comments, plus two counts. retry reloads a chosen part.
 */
package ir.nordetor.application.view.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import ir.nordetor.application.model.remote.profile.collections.dataholder.CollectionDataHolder
import ir.nordetor.application.model.remote.profile.comments.dataholder.CommentDataHolder
import ir.nordetor.application.model.remote.profile.skills.dataholder.SkillDataHolder
import ir.nordetor.application.model.remote.utils.Resource

abstract class BaseProfileViewModel : ViewModel() {
    /**
     * Star-projected, so each subclass picks its own profile type.
     */
    abstract val profile: LiveData<*>
    abstract val skill: LiveData<Resource<List<SkillDataHolder>>>
    abstract val collection: LiveData<Resource<List<CollectionDataHolder>>>
    abstract val comment: LiveData<Resource<List<CommentDataHolder>>>
    abstract val collectionCount:LiveData<Int>
    abstract val commentCount:LiveData<Int>
    abstract fun retry(type: RetryType)

    /**
     * Names one stream to reload, or ALL.
     */
    enum class RetryType {
        PROFILE, SKILL, COLLECTION, COMMENT, ALL
    }
}
