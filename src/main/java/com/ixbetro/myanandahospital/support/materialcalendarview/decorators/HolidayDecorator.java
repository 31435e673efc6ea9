/*
 * Decorates a fixed set of days: the calendar asks shouldDecorate about each shown day and runs
 * decorate for the days in the set, which colours them red and disables them.
 */
package com.ixbetro.myanandahospital.support.materialcalendarview.decorators;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.HashSet;

/**
 * Shows the given holidays in red and makes them impossible to pick.
 */
public final class HolidayDecorator implements DayViewDecorator {

    private final HashSet<CalendarDay> dates;

    public HolidayDecorator(HashSet<CalendarDay> dates) {
        this.dates = dates;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Matches by CalendarDay equality, so the set needs days built for the same dates.
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.RED));
        view.setDaysDisabled(true);
    }
}
