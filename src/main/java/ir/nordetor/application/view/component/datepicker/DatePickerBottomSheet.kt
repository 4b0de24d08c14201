/*
 * Builds a Persian-calendar day picker in code. The header has month arrows, and a seven-column
 * grid holds weekday names, blank cells before the first day, and the month's days. The state is
 * the shown month and, in range mode, the first tapped day. moveMonth and onDayClicked change that
 * state and redraw through showMonth. Days are compared by a year-month-day integer key, so time
 * of day never matters. newInstance's arguments supply the dates, pick type and font, and the
 * fragment must be created through it.
 */
package ir.nordetor.application.view.component.datepicker

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.aminography.primecalendar.PrimeCalendar
import com.aminography.primecalendar.common.CalendarFactory
import com.aminography.primecalendar.common.CalendarType
import com.aminography.primedatepicker.PickType
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ibm.icu.text.SimpleDateFormat
import com.ibm.icu.util.ULocale
import java.util.Calendar
import java.util.Date

/**
 * A bottom sheet showing one Persian month at a time; a tap on a day from minDate to selectedDate picks it
 * (PickType.SINGLE), or two taps pick a range (PickType.RANGE), and the listener gets the days.
 */
class DatePickerBottomSheet : BottomSheetDialogFragment() {

    /**
     * In RANGE mode, onRangeDaysPicked always gets the earlier day first.
     */
    interface OnDayPickedListener {
        fun onSingleDayPicked(singleDay: PrimeCalendar)
        fun onRangeDaysPicked(startDay: PrimeCalendar, endDay: PrimeCalendar)
    }

    /**
     * May be null; picks are then dropped, but the sheet still closes.
     */
    private var listener: OnDayPickedListener? = null
    /**
     * The month being shown, set from the initial date in onCreateView and changed by moveMonth.
     */
    private lateinit var shownMonth: PrimeCalendar
    /**
     * The first tap in RANGE mode, waiting for the second; while set, it is the day highlighted.
     */
    private var rangeStart: PrimeCalendar? = null
    private var typeface: Typeface? = null
    private lateinit var titleTextView: TextView
    private lateinit var daysGrid: GridLayout

    fun setOnDateSetListener(listener: OnDayPickedListener) {
        this.listener = listener
    }

    /**
     * A null manager shows nothing.
     */
    fun show(manager: FragmentManager?) {
        manager?.let { show(it, TAG) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // requireArguments throws unless newInstance set the arguments.
        shownMonth = calendarAt(requireArguments().getLong(ARG_INIT_DATE))
        // With no font path, the text views keep their default typeface.
        typeface = requireArguments().getString(ARG_FONT_PATH)?.let { Typeface.createFromAsset(context.assets, it) }
        titleTextView = textView("").apply { gravity = Gravity.CENTER }
        val header = LinearLayout(context).apply {
            addView(textView("›").apply { setOnClickListener { moveMonth(-1) } })
            addView(titleTextView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(textView("‹").apply { setOnClickListener { moveMonth(1) } })
        }
        daysGrid = GridLayout(context).apply { columnCount = 7 }
        // The grid is filled before the view is returned, so the first month is visible at once.
        showMonth()
        // Right to left: the previous-month arrow stands on the right, the next-month one on the left.
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            addView(header)
            addView(daysGrid)
        }
    }

    private fun moveMonth(step: Int) {
        // Resets the day to 1 so the moved month does not depend on the day of the shown month.
        shownMonth.set(shownMonth[Calendar.YEAR], shownMonth[Calendar.MONTH] + step, 1)
        showMonth()
    }

    private fun showMonth() {
        // Formats through ICU with the Persian calendar locale, giving the Persian month name and
        // year.
        titleTextView.text = SimpleDateFormat("MMMM yyyy", ULocale("fa_IR@calendar=persian"))
            .format(Date(shownMonth.timeInMillis))
        // Every redraw rebuilds the whole grid: seven weekday headers, then blanks, then days.
        daysGrid.removeAllViews()
        WEEK_DAYS.forEach { daysGrid.addView(textView(it), cellParams()) }
        val year = shownMonth[Calendar.YEAR]
        val month = shownMonth[Calendar.MONTH]
        // Works on a copy, so shownMonth itself keeps its day.
        val first = calendarAt(shownMonth.timeInMillis).apply { set(year, month, 1) }
        // The Persian week starts on Saturday (DAY_OF_WEEK 7), so Saturday is column 0.
        repeat(first[Calendar.DAY_OF_WEEK] % 7) { daysGrid.addView(textView(""), cellParams()) }
        // The extreme defaults stand for a bound that newInstance left out, and are checked before
        // any comparison.
        val min = requireArguments().getLong(ARG_MIN_DATE, Long.MIN_VALUE)
        val max = requireArguments().getLong(ARG_SELECTED_DATE, Long.MAX_VALUE)
        // While a range is half picked, its start is highlighted instead of selectedDate.
        val selected = rangeStart ?: max.takeIf { it != Long.MAX_VALUE }?.let { calendarAt(it) }
        for (dayOfMonth in 1..first.monthLength) {
            val day = calendarAt(first.timeInMillis).apply { set(year, month, dayOfMonth) }
            val cell = textView(dayOfMonth.toString())
            // Compares by day key, so the highlight matches even when the times of day differ.
            if (selected != null && dayKey(selected) == dayKey(day)) cell.setBackgroundColor(Color.LTGRAY)
            // Days outside min..max are dimmed and get no click listener. Both bounds are
            // inclusive, at day resolution.
            if ((min == Long.MIN_VALUE || dayKey(day) >= dayKey(calendarAt(min))) &&
                (max == Long.MAX_VALUE || dayKey(day) <= dayKey(calendarAt(max)))) {
                // Each cell's listener captures its own calendar object, so a later redraw cannot
                // change which day a cell reports.
                cell.setOnClickListener { onDayClicked(day) }
            } else {
                cell.alpha = 0.3f
            }
            daysGrid.addView(cell, cellParams())
        }
    }

    private fun onDayClicked(day: PrimeCalendar) {
        val start = rangeStart
        when {
            // The pick type must have come from newInstance; a missing string would throw here.
            PickType.valueOf(requireArguments().getString(ARG_PICK_TYPE)!!) == PickType.SINGLE ->
                listener?.onSingleDayPicked(day)
            // The first tap of a range only stores the day and redraws to highlight it, without
            // closing the sheet.
            start == null -> {
                rangeStart = day
                showMonth()
                return
            }
            // Orders the two taps, so tapping the 20th and then the 5th gives the 5th to the 20th.
            dayKey(day) < dayKey(start) -> listener?.onRangeDaysPicked(day, start)
            else -> listener?.onRangeDaysPicked(start, day)
        }
        // Reached after any completed pick, single or range, whether or not a listener is set.
        dismiss()
    }

    private fun textView(text: String) = TextView(requireContext()).apply {
        this.text = text
        gravity = Gravity.CENTER
        this@DatePickerBottomSheet.typeface?.let { typeface = it }
        // 10 dp of padding on every side, converted to pixels with the display density.
        val padding = (resources.displayMetrics.density * 10).toInt()
        setPadding(padding, padding, padding, padding)
    }

    private fun cellParams() = GridLayout.LayoutParams().apply {
        // Weight 1 on an undefined column makes the seven columns share the width evenly.
        columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
    }

    companion object {
        private const val TAG = "DatePickerBottomSheet"
        private const val ARG_INIT_DATE = "initDate"
        private const val ARG_MIN_DATE = "minDate"
        private const val ARG_SELECTED_DATE = "selectedDate"
        private const val ARG_PICK_TYPE = "pickType"
        private const val ARG_FONT_PATH = "fontPath"
        /**
         * The Persian weekday initials in grid order, starting with Saturday.
         */
        private val WEEK_DAYS = listOf("ش", "ی", "د", "س", "چ", "پ", "ج")

        /**
         * Each call gives a new Persian calendar set to the given instant, so callers can change
         * it freely.
         */
        private fun calendarAt(millis: Long) =
            CalendarFactory.newInstance(CalendarType.PERSIAN).apply { timeInMillis = millis }

        /**
         * Packs the date into one integer that sorts like the calendar. For example, year 1402,
         * month 6, day 15 gives 14020615. Month and day both stay under 100, so they cannot
         * overlap.
         */
        private fun dayKey(day: PrimeCalendar) =
            day[Calendar.YEAR] * 10000 + day[Calendar.MONTH] * 100 + day[Calendar.DAY_OF_MONTH]

        /**
         * Shows the month of [initDate]; days before [minDate] or after [selectedDate] can't be
         * picked; [selectedDate] is marked. [fontPath] is a font file in the assets.
         */
        fun newInstance(
            initDate: PrimeCalendar,
            minDate: PrimeCalendar?,
            selectedDate: PrimeCalendar?,
            pickType: PickType,
            fontPath: String? = null
        ) = DatePickerBottomSheet().apply {
            // Only the instants are stored. A null minDate or selectedDate leaves its key absent,
            // which showMonth reads as no bound.
            arguments = Bundle().apply {
                putLong(ARG_INIT_DATE, initDate.timeInMillis)
                minDate?.let { putLong(ARG_MIN_DATE, it.timeInMillis) }
                selectedDate?.let { putLong(ARG_SELECTED_DATE, it.timeInMillis) }
                putString(ARG_PICK_TYPE, pickType.name)
                // A null font path is stored as null and read back as no custom font.
                putString(ARG_FONT_PATH, fontPath)
            }
        }
    }
}
