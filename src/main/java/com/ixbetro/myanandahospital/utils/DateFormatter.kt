package com.ixbetro.myanandahospital.utils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Turns the server's dates into the forms shown on screen, with Indonesian month and day names.
 *
 * Input types: 1 a date-time (yyyy-MM-dd HH:mm:ss), 2 a date (yyyy-MM-dd).
 * Output types: 1 yyyy-MM-dd, 2 "17 Agustus 2019", 4 "17 Agustus", 5 the month number without a
 * leading zero ("8"), 6 "17 Agustus 2019 10:30", 7 "Sabtu, 17 Agustus 2019".
 * A text that does not match its input type throws ParseException.
 */
object DateFormatter {

    private val locale = Locale("id", "ID")

    val outputType1 = SimpleDateFormat("yyyy-MM-dd", locale)

    fun format(date: String, inputType: Int, outputType: Int): String {
        val input = when (inputType) {
            1 -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
            2 -> SimpleDateFormat("yyyy-MM-dd", locale)
            else -> throw IllegalArgumentException("input type $inputType")
        }
        val output = when (outputType) {
            1 -> outputType1
            2 -> SimpleDateFormat("dd MMMM yyyy", locale)
            4 -> SimpleDateFormat("dd MMMM", locale)
            5 -> SimpleDateFormat("M", locale)
            6 -> SimpleDateFormat("dd MMMM yyyy HH:mm", locale)
            7 -> SimpleDateFormat("EEEE, dd MMMM yyyy", locale)
            else -> throw IllegalArgumentException("output type $outputType")
        }
        return output.format(input.parse(date))
    }
}
