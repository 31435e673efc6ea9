/*
 * Shows the appointment-date picker: a calendar limited to tomorrow through fourteen days ahead,
 * with weekends decorated and holidays fetched through the presenter. The view attaches itself to
 * PChooseDate in setupView and detaches in onDetachScreen. The presenter's results come back
 * through onDialog, onError, onExpireToken and onGetHoliday. The holiday list from onGetHoliday is
 * kept in a field, used to mark calendar days, to list the visible month's holidays, and to pass
 * on with the chosen date to VChooseDocter.
 */
package com.ixbetro.myanandahospital.ui.activity.choosedate

import android.app.ProgressDialog
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.widget.TextView
import android.widget.Toast
import com.ixbetro.myanandahospital.R
import com.ixbetro.myanandahospital.base.BaseActivity
import com.ixbetro.myanandahospital.model.DataHoliday
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.ixbetro.myanandahospital.support.materialcalendarview.decorators.HolidayDecorator
import com.ixbetro.myanandahospital.support.materialcalendarview.decorators.WeekendsDecorator
import com.ixbetro.myanandahospital.ui.activity.choosedocter.VChooseDocter
import com.ixbetro.myanandahospital.utils.DateFormatter
import com.ixbetro.myanandahospital.utils.Global.INSTANCE as Global
import com.ixbetro.myanandahospital.utils.SharedKey.INSTANCE as SharedKey
import com.ixbetro.myanandahospital.utils.SharedPref
import com.ixbetro.myanandahospital.widget.CustomToastView
import kotlinx.android.synthetic.main.activity_choose_date.*
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

class VChooseDate : BaseActivity(), IChooseDate.View {

    private val mPresenter : PChooseDate = PChooseDate()
    /**
     * Created in setupView, so onDialog must not run before setupView.
     */
    private lateinit var dialog : ProgressDialog
    private var dataholiday = DataHoliday()

    override fun getLayoutResource(): Int {
        return R.layout.activity_choose_date
    }

    override fun myCodeHere() {
        title = this.getString(R.string.choose_date)
        setupView()
    }

    override fun onDetachScreen() {
        mPresenter.detachView()
    }

    override fun setupView() {
        mPresenter.attachView(this)

        dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.please_wait))
        dialog.setCancelable(false)

        val params = ConcurrentHashMap<String, String>()
        // The stored login token is sent under the Global.auth key, and the holiday result comes
        // back later in onGetHoliday.
        params[Global.auth] = SharedPref.getString(SharedKey.tokenLogin)
        mPresenter.getHoliday(params)

        // Selectable range is tomorrow through fourteen days ahead; for example, from the 1st of a
        // month the range is the 2nd to the 15th.
        val min = Calendar.getInstance()
        min.add(Calendar.DATE, 1)
        val max = Calendar.getInstance()
        max.add(Calendar.DATE, 14)
        cv_choose_date.addDecorator(WeekendsDecorator())
        cv_choose_date.state().edit()
                .setMinimumDate(min)
                .setMaximumDate(max)
                .commit()
        cv_choose_date.setSelectedDate(min)
        // skip to Monday when the first selectable day is a Sunday
        if(cv_choose_date.getSelectedDate().getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // Only the selection moves; the minimum date was already committed, so that Sunday
            // stays the lower bound.
            min.add(Calendar.DATE, 1)
            cv_choose_date.setSelectedDate(min)
        }
        cv_choose_date.setOnMonthChangedListener { widget, date ->
            ll_holiday.removeAllViews()
            // The month is incremented before it becomes a string, so month index 3 is compared as
            // "4" in showHolidayText.
            showHolidayText((date.month + 1).toString())
        }
    }

    override fun onExpireToken() {
        Global.logout(this)
    }

    override fun onDialog(dialog: Boolean) {
        if(dialog)
            this.dialog.show()
        else
            this.dialog.dismiss()
    }

    override fun onError(message: String) {
        CustomToastView.makeText(this, message, Toast.LENGTH_SHORT)
    }

    override fun onGetHoliday(dataHoliday: DataHoliday) {
        dataholiday = dataHoliday

        val set = HashSet<CalendarDay>()
        // A null response throws here, so no decorator or click handler is set up.
        for (i in dataholiday.response?.indices ?: throw Exception()) {
            val calendar = Calendar.getInstance()
            calendar.time = DateFormatter.outputType1.parse(dataholiday.response!![i]?.tanggal)
            set.add(CalendarDay.from(calendar))
        }
        // Holiday days are marked after the weekends decorator added in setupView.
        cv_choose_date.addDecorator(HolidayDecorator(set))

        showHolidayText((cv_choose_date.currentDate.month + 1).toString())

        // The next button gets its handler only here, so tapping it before holidays load does
        // nothing.
        btn_next.setOnClickListener {
            val intent = Intent(applicationContext, VChooseDocter::class.java)
            intent.putExtra("date", DateFormatter.outputType1.format(cv_choose_date.selectedDate.date))
            // Whole holiday list passes as parcelables, so VChooseDocter receives it without
            // another request.
            intent.putParcelableArrayListExtra("holidays", dataholiday.response as ArrayList<DataHoliday.Response>)
            try {
                // Missing extras throw, and the catch lets navigation go on without norm and
                // birthday.
                intent.putExtra("norm", this.intent.extras.getString("norm"))
                intent.putExtra("birthday", this.intent.extras.getString("birthday"))
            } catch (e : Exception) {
                // ignore
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
        }
    }

    /**
     * The month string is matched by text equality against DateFormatter.format output, and one
     * red TextView is added for each matching holiday.
     */
    private fun showHolidayText(date: String) {
        // Clearing first keeps earlier months' entries from piling up on each month change.
        ll_holiday.removeAllViews()
        for (i in dataholiday.response?.indices ?: throw Exception()) {
            if(date == DateFormatter.format(dataholiday.response!![i]?.tanggal ?: throw Exception(), 2, 5)) {
                val textView = TextView(this)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_medium))
                textView.setTextColor(ContextCompat.getColor(this, R.color.red))
                textView.text = "" + DateFormatter.format(dataholiday.response!![i]?.tanggal ?: throw Exception(), 2, 4) + " : " + dataholiday.response!![i]?.deskripsi
                ll_holiday.addView(textView)
            }
        }
    }

}
