/*
 * Hosts the gift purchase screen for one gift. start packs the chosen gift into the intent under
 * the key "giftData". onCreate then sets up the toolbar, reads that gift back and hands it to the
 * fragment declared in the layout through initData.
 */
package ir.nordetor.application.view.club.giftbuy

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.response.datavalues.ClubHelpResponseModel
import ir.nordetor.application.view.base.BaseActivity

import org.jetbrains.anko.internals.AnkoInternals

class GiftBuyActivity : BaseActivity(R.layout.activity_gift_buy, true) {
    private lateinit var fragment: GiftBuyFragment

    companion object {

        fun start(context: Context, giftData: ClubHelpResponseModel.Gift) {
            val intent: Intent = AnkoInternals.createIntent(context, GiftBuyActivity::class.java, arrayOf(
                    Pair("giftData", giftData)
            ))
            // NEW_TASK lets start be called with a non-activity Context, such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = getString(R.string.title_activity_gift_buy)


        // The cast throws if the activity was launched without a "giftData" extra, so launches
        // should go through start.
        val giftData = (this.intent.getSerializableExtra("giftData") as ClubHelpResponseModel.Gift)

        fragment = supportFragmentManager.findFragmentById(R.id.fragment_gift_buy) as GiftBuyFragment
        fragment.initData(giftData)
    }

}
