/*
 * Chooses a view holder for each of six instruction row types and supplies a diff callback for
 * comparing an old list of rows with a new one. Three types are section headers and three are
 * detail rows for scores, gifts and score medals. makeViewHolder picks the holder from the data
 * holder's exact class and passes this adapter to it as the delegate. The callback treats any two
 * headers of the same class as one unchanged item, while detail rows are matched by id and then
 * compared with equals.
 */
package ir.nordetor.application.view.profile.instructions.adapter

import com.aminography.primeadapter.PrimeAdapterAsyncDiffer
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.PrimeDiffUtilCallback
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.GiftInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.HeaderGiftInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.HeaderScoreInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.HeaderScoreMedalInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.ScoreInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.ScoreMedalInstructionDataHolder
import ir.nordetor.application.view.profile.instructions.viewholder.GiftInstructionViewHolder
import ir.nordetor.application.view.profile.instructions.viewholder.HeaderGiftInstructionViewHolder
import ir.nordetor.application.view.profile.instructions.viewholder.HeaderScoreInstructionViewHolder
import ir.nordetor.application.view.profile.instructions.viewholder.HeaderScoreMedalInstructionViewHolder
import ir.nordetor.application.view.profile.instructions.viewholder.ScoreInstructionViewHolder
import ir.nordetor.application.view.profile.instructions.viewholder.ScoreMedalInstructionViewHolder

class InstructionsAdapter : PrimeAdapterAsyncDiffer() {

    /**
     * The match is on exact class equality, so a subclass of a listed data holder falls through to
     * else and yields null.
     */
    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? =
        when (dataHolderClass) {
            ScoreInstructionDataHolder::class.java -> ScoreInstructionViewHolder(this)
            GiftInstructionDataHolder::class.java -> GiftInstructionViewHolder(this)
            ScoreMedalInstructionDataHolder::class.java -> ScoreMedalInstructionViewHolder(this)
            HeaderGiftInstructionDataHolder::class.java -> HeaderGiftInstructionViewHolder(this)
            HeaderScoreInstructionDataHolder::class.java -> HeaderScoreInstructionViewHolder(this)
            HeaderScoreMedalInstructionDataHolder::class.java -> HeaderScoreMedalInstructionViewHolder(
                this
            )
            else -> null
        }

    companion object {
        /**
         * Kept in the companion object so one shared callback instance can be referenced without
         * an adapter instance.
         */
        val diffUtilCallback = object : PrimeDiffUtilCallback() {
            // Each branch needs old and new to be of the same class, so a score row and a gift row
            // with equal ids still yield false. Example: two ScoreInstructionDataHolder rows whose
            // data.scoreId is 5 count as the same item even if their other fields differ.
            override fun areItemsTheSame(new: PrimeDataHolder, old: PrimeDataHolder): Boolean =
                when {

                    // Headers are not compared by any id here, so any two headers of one class are
                    // the same item.
                    old is HeaderScoreInstructionDataHolder && new is HeaderScoreInstructionDataHolder ->
                        true
                    old is HeaderGiftInstructionDataHolder && new is HeaderGiftInstructionDataHolder ->
                        true
                    old is HeaderScoreMedalInstructionDataHolder && new is HeaderScoreMedalInstructionDataHolder ->
                        true
                    old is ScoreInstructionDataHolder && new is ScoreInstructionDataHolder ->
                        old.data.scoreId == new.data.scoreId
                    old is GiftInstructionDataHolder && new is GiftInstructionDataHolder ->
                        old.data.giftId == new.data.giftId
                    old is ScoreMedalInstructionDataHolder && new is ScoreMedalInstructionDataHolder ->
                        old.data.scoreMedalId == new.data.scoreMedalId

                    else -> false
                }

            // Header branches always report equal contents, so a change in a header's expand flag
            // is not treated as a content change by this check.
            override fun areContentsTheSame(new: PrimeDataHolder, old: PrimeDataHolder): Boolean =
                when {

                    old is HeaderScoreInstructionDataHolder && new is HeaderScoreInstructionDataHolder ->
                        true
                    old is HeaderGiftInstructionDataHolder && new is HeaderGiftInstructionDataHolder ->
                        true
                    old is HeaderScoreMedalInstructionDataHolder && new is HeaderScoreMedalInstructionDataHolder ->
                        true
                    // Delegates to the data holder's equals, so what counts as a content change is
                    // whatever that equals compares.
                    old is ScoreInstructionDataHolder && new is ScoreInstructionDataHolder ->
                        old == new
                    old is GiftInstructionDataHolder && new is GiftInstructionDataHolder ->
                        old == new
                    old is ScoreMedalInstructionDataHolder && new is ScoreMedalInstructionDataHolder ->
                        old == new

                    else -> false
                }
        }
    }
}
