package com.aminography.primeadapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrimeAdapterTest {

    class TitleAdapter : PrimeAdapter() {
        override fun makeViewHolder(dataHolderClass: Class<*>) =
            if (dataHolderClass == ItemListDataHolder::class.java) TitleViewHolder(this) else null
    }

    class TitleViewHolder(delegate: PrimeDelegate) :
        PrimeViewHolder<ItemListDataHolder>(delegate, android.R.layout.simple_list_item_1) {
        override fun bindDataToView(dataHolder: ItemListDataHolder) {
            (itemView as TextView).text = dataHolder.title
        }
    }

    @Test
    fun data_holders_are_bound_into_rows_and_a_row_click_gives_its_holder() {
        val context = RuntimeEnvironment.getApplication()
        val recyclerView = RecyclerView(context)
        val clicked = mutableListOf<PrimeDataHolder>()
        val adapter = PrimeAdapter.with(recyclerView)
            .setLayoutManager(LinearLayoutManager(context))
            .setItemClickListener(object : OnRecyclerViewItemClickListener {
                override fun onItemClick(primeDataHolder: PrimeDataHolder) {
                    clicked.add(primeDataHolder)
                }

                override fun onItemLongClick(primeDataHolder: PrimeDataHolder) = Unit
            })
            .set()
            .build(TitleAdapter::class.java)

        adapter.replaceDataList(listOf(ItemListDataHolder("1", "تهران"), ItemListDataHolder("2", "شیراز")))
        val spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        recyclerView.measure(spec, spec)
        recyclerView.layout(0, 0, 800, 800)

        assertEquals(2, recyclerView.childCount)
        assertEquals("شیراز", (recyclerView.getChildAt(1) as TextView).text.toString())
        assertEquals(1, adapter.getItem(1).listPosition)
        recyclerView.getChildAt(1).performClick()
        assertEquals(listOf(adapter.getItem(1)), clicked)
    }
}
