/*
 * Shows the doctor schedules for one date and lets the user sort them, filter them by specialty
 * and change the date, each through its own bottom sheet dialog. setupView attaches the presenter,
 * builds the sort and calendar sheets and asks for the specialty list. When that list arrives,
 * onGetFilterSchedule loads the first schedule and builds the filter sheet. The sort, filter and
 * date choices live in fields, and any sheet change rebuilds the shared headers map from all three
 * before asking for the schedule again. Each schedule response replaces the whole list adapter.
 */
package com.ixbetro.myanandahospital.ui.activity.choosedocter

import android.app.ProgressDialog
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast
import com.ixbetro.myanandahospital.R
import com.ixbetro.myanandahospital.adapter.AdapterChooseDoctor
import com.ixbetro.myanandahospital.adapter.AdapterSortFilter
import com.ixbetro.myanandahospital.base.BaseActivity
import com.ixbetro.myanandahospital.model.DataChooseDoctor
import com.ixbetro.myanandahospital.model.DataHoliday
import com.ixbetro.myanandahospital.model.DataSortFilter
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.ixbetro.myanandahospital.support.materialcalendarview.decorators.HolidayDecorator
import com.ixbetro.myanandahospital.support.materialcalendarview.decorators.WeekendsDecorator
import com.ixbetro.myanandahospital.utils.ClickListener
import com.ixbetro.myanandahospital.utils.DateFormatter
import com.ixbetro.myanandahospital.utils.Global.INSTANCE as Global
import com.ixbetro.myanandahospital.utils.RecyclerTouchListener
import com.ixbetro.myanandahospital.utils.SharedKey.INSTANCE as SharedKey
import com.ixbetro.myanandahospital.utils.SharedPref
import com.ixbetro.myanandahospital.widget.CustomToastView
import kotlinx.android.synthetic.main.activity_choose_doctor_screen.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class VChooseDocter : BaseActivity(), IChooseDocter.View {

    private lateinit var dialog : ProgressDialog
    private val mPresenter = PChooseDocter()
    private var bottomDialogSort : BottomSheetDialog? = null
    private var bottomDialogFilter : BottomSheetDialog? = null
    private var bottomDialogCalendar : BottomSheetDialog? = null
    /**
     * When true, schedule requests carry "kuota"="1". The sort sheet sets it to true for option ID
     * "2" and back to false for option ID "1".
     */
    private var sort = false
    /**
     * Parameters for getSchedule. Each handler clears the map and refills it with the token, date,
     * sort and filter, so a key from an earlier choice never survives into a new request.
     */
    private val headers = ConcurrentHashMap<String,String>()
    /**
     * Date in yyyy-MM-dd form. It comes from the intent in setupView and is replaced by each
     * calendar pick; the doctor adapter also receives it.
     */
    private var date = ""
    /**
     * Specialty ID picked in the filter sheet. "0" is the added "Semua Dokter" row and means no
     * "smf" parameter is sent.
     */
    private var filter = "0"

    override fun getLayoutResource(): Int {
        return R.layout.activity_choose_doctor_screen
    }

    override fun myCodeHere() {
        title = getString(R.string.choose_doctor)
        setupView()
    }

    override fun onDetachScreen() {
        mPresenter.detachView()
    }

    /**
     * Depends on setupView having initialised dialog; a call made before that throws
     * UninitializedPropertyAccessException.
     */
    override fun onDialog(visible: Boolean) {
        if (visible) dialog.show() else dialog.dismiss()
    }

    override fun onError(message: String) {
        CustomToastView.makeText(this,message,Toast.LENGTH_SHORT)
    }

    override fun onExpireToken() {
        Global.logout(this)
    }

    /**
     * Starts the first schedule load with only the token and the intent date, because no sort or
     * filter has been chosen yet, then builds the filter sheet from the specialties received.
     */
    override fun onGetFilterSchedule(dataSortFilter: DataSortFilter) {
        headers[Global.auth] = SharedPref.getString(SharedKey.tokenLogin)
        headers["tanggal"] = intent.extras.getString("date")
        mPresenter.getSchedule(headers)
        val sortFilterView = layoutInflater.inflate(R.layout.activity_choose_doctor_dialog_sort_filter, null)
        bottomDialogFilter?.setContentView(sortFilterView)

        // The cast lets the extra row go in at index 0 of the same list the adapter shows. Because
        // of that, click positions index straight into listFilter, including the added row.
        val listFilter = dataSortFilter.response as ArrayList<DataSortFilter.Response>
        listFilter.add(0,
                DataSortFilter.Response("0",
                        "Semua Dokter"))
        val filterAdapter = AdapterSortFilter(listFilter,bottomDialogFilter!!)
        val manager = LinearLayoutManager(this)
        val recyclerView = sortFilterView?.findViewById<RecyclerView>(R.id.rv_list_menu)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = manager
        recyclerView?.adapter = filterAdapter

        recyclerView?.addOnItemTouchListener(RecyclerTouchListener(this, recyclerView, object : ClickListener {
            override fun onClick(view: View, position: Int) {
                // Example: tapping row 0 sets filter to "0", so no "smf" is sent and all doctors
                // come back. Tapping a specialty whose ID is "5" sends smf=5 together with the
                // current date and sort.
                filter = listFilter[position].ID!!
                headers.clear()
                headers[Global.auth] = SharedPref.getString(SharedKey.tokenLogin)
                headers["tanggal"] = date
                if (sort){
                    headers["kuota"] = "1"
                }
                if (filter != "0"){
                    headers["smf"] = filter
                }
                mPresenter.getSchedule(headers)
            }
            override fun onLongClick(view: View, position: Int) {
            }
        }))
    }

    /**
     * A fresh adapter and layout manager are set on every response. Pull refresh and load more are
     * turned off, so the list shows exactly this one response.
     */
    override fun onGetSchedule(dataChooseDoctor: DataChooseDoctor) {
        val adapter = AdapterChooseDoctor(dataChooseDoctor.response!!,date,intent)
        val manager = LinearLayoutManager(this)
        rv_list_docter.setHasFixedSize(true)
        rv_list_docter.layoutManager = manager
        rv_list_docter.setPullRefreshEnabled(false)
        rv_list_docter.setLoadingMoreEnabled(false)
        rv_list_docter.adapter = adapter
    }

    override fun setupView() {
        // The presenter is attached before any request, and the progress dialog exists before the
        // presenter can call onDialog.
        mPresenter.attachView(this)
        dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.please_wait))
        dialog.setCancelable(false)
        bottomDialogSort = BottomSheetDialog(this)
        bottomDialogFilter = BottomSheetDialog(this)
        bottomDialogCalendar = BottomSheetDialog(this)
        date = intent.extras.getString("date")
        tv_sort.setOnClickListener(clickListener)
        tv_filter.setOnClickListener(clickListener)
        tv_change_date.setOnClickListener(clickListener)

        // Uses its own map, so the specialty request does not share or clear the schedule headers.
        val map = ConcurrentHashMap<String,String>()
        map[Global.auth] = SharedPref.getString(SharedKey.tokenLogin)
        mPresenter.getFilterSchedule(map)

        //dialog sort
        val sortDialog = layoutInflater.inflate(R.layout.activity_choose_doctor_dialog_sort_filter, null)
        bottomDialogSort?.setContentView(sortDialog)

        // Fixed sort options. Only ID "2" turns on the "kuota" ordering.
        val listMenu = ArrayList<DataSortFilter.Response>()
        listMenu.add(DataSortFilter.Response("1","Berdasarkan jam praktek"))
        listMenu.add(DataSortFilter.Response("2","Berdasarkan slot pasien terbanyak"))
        val sortAdapter = AdapterSortFilter(listMenu,bottomDialogSort!!)
        val manager = LinearLayoutManager(this)
        val recyclerView = sortDialog?.findViewById<RecyclerView>(R.id.rv_list_menu)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = manager
        recyclerView?.adapter = sortAdapter

        recyclerView?.addOnItemTouchListener(RecyclerTouchListener(this, recyclerView, object : ClickListener {
            override fun onClick(view: View, position: Int) {
                headers.clear()
                // An ID other than "1" or "2" leaves sort as it was, but the schedule is still
                // requested again.
                when(listMenu[position].ID){
                    "1" -> sort = false
                    "2" -> sort = true
                }
                headers[Global.auth] = SharedPref.getString(SharedKey.tokenLogin)
                headers["tanggal"] = date
                if (sort){
                    headers["kuota"] = "1"
                }
                if (filter != "0"){
                    headers["smf"] = filter
                }
                mPresenter.getSchedule(headers)
            }
            override fun onLongClick(view: View, position: Int) {
            }
        }))

        //dialog change date
        val calendarView = layoutInflater.inflate(R.layout.activity_choose_doctor_dialog_change_date, null)
        bottomDialogCalendar?.setContentView(calendarView)

        val materialCalendarView : MaterialCalendarView? = calendarView?.findViewById(R.id.materialCalendarView)

        // Holiday list passed in by the opening screen. It is only used to mark dates on the
        // calendar.
        val listHolidays : ArrayList<DataHoliday.Response> = intent.extras.getParcelableArrayList("holidays")

        //minimum date is tomorrow
        val minDate = Calendar.getInstance()
        // Together with maxDate this limits picks to tomorrow through 14 days from now. Example:
        // if today is the 10th, only the 11th to the 24th can be chosen.
        minDate.add(Calendar.DATE,1)

        //add two week from date now
        val maxDate = Calendar.getInstance()
        maxDate.add(Calendar.DATE,14)

        //convert date string to date object
        val locale = Locale("id", "ID")
        val formatter = SimpleDateFormat("yyyy-MM-dd", locale)
        // Parses the incoming date string so the calendar can preselect that day.
        val valueDate = formatter.parse(date)
        materialCalendarView?.addDecorator(WeekendsDecorator())
        materialCalendarView?.state()?.edit()
                ?.setMinimumDate(minDate)
                ?.setMaximumDate(maxDate)
                ?.commit()

        materialCalendarView?.setSelectedDate(CalendarDay.from(valueDate))

        //detect date today if sunday then change date to tomorrow
        val today = Calendar.getInstance()
        // This checks the preselected date, not today. If it is a Sunday, minDate moves one more
        // day and becomes the selection. Example: any Sunday from the intent turns into the day
        // after tomorrow on the calendar, while the date field itself keeps the intent value.
        if(materialCalendarView?.selectedDate?.calendar?.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            minDate.add(Calendar.DATE, 1)
            materialCalendarView?.setSelectedDate(minDate)
        }

        // Holiday dates are parsed with DateFormatter.outputType1 into a set for HolidayDecorator.
        // Repeated dates collapse into one entry.
        val calendar = HashSet<CalendarDay>()
        for (i in listHolidays.indices) {
            val cal = Calendar.getInstance()
            cal.time = DateFormatter.outputType1.parse(listHolidays[i].tanggal)
            calendar.add(CalendarDay.from(cal))
        }

        materialCalendarView?.addDecorator(HolidayDecorator(calendar))
        // On a pick, closes the sheet, stores the new date in outputType1 form and reloads the
        // schedule with the current sort and filter kept.
        materialCalendarView?.setOnDateChangedListener { widget, _, _ ->
            bottomDialogCalendar?.dismiss()
            this.date = DateFormatter.outputType1.format(widget.selectedDate.date)

            headers.clear()
            headers[Global.auth] = SharedPref.getString(SharedKey.tokenLogin)
            headers["tanggal"] = this.date
            if (sort){
                headers["kuota"] = "1"
            }
            if (filter != "0"){
                headers["smf"] = filter
            }
            mPresenter.getSchedule(headers)

        }
    }

    /**
     * One listener shared by the three text views, which opens the sheet that matches the tapped
     * view's id. If a tap comes before setupView has created the sheets, the ?. calls do nothing.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when(v?.id){
                R.id.tv_sort -> bottomDialogSort?.show()
                R.id.tv_filter -> bottomDialogFilter?.show()
                R.id.tv_change_date -> bottomDialogCalendar?.show()
            }
        }
    }


}
