/*
 * Calendar date kept as plain day, month (1 to 12) and year fields, with Gson serializer and
 * deserializer factories. The constructors convert from java.util.Date or Calendar, whose months
 * are zero-based, and also accept raw values. The values can be formatted as ISO 8601 or as
 * day/month/year, and fromISO8601 parses the ISO form back.
 */
package baid.gcba.com.loginbaid;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import java.util.Calendar;
import java.util.Locale;

public class Date {

    @Expose
    public final int day;

    @Expose
    public final int month;

    @Expose
    public final int year;

    public Date(final java.util.Date date) {
        this.day = date.getDate();
        // getMonth is zero-based, so January (0) is stored as 1.
        this.month = date.getMonth() + 1;
        // java.util.Date counts years from 1900
        this.year = date.getYear() + 1900;
    }

    public Date(final Calendar calendar) {
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.year = calendar.get(Calendar.YEAR);
    }

    public Date(final int day, final int month, final int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public String asISO8601() {
        // Zero-padded: day 5, month 3, year 987 gives "0987-03-05".
        return String.format(Locale.US, "%04d-%02d-%02d", this.year, this.month, this.day);
    }

    public String asSpanishDate() {
        // The same date in this form gives "05/03/0987".
        return String.format(Locale.US, "%02d/%02d/%04d", this.day, this.month, this.year);
    }

    public static Date fromISO8601(final String value) {
        // A value with fewer than three dash-separated parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        final String[] split = value.split("-");
        final int year = Integer.parseInt(split[0]);
        final int month = Integer.parseInt(split[1]);
        final int day = Integer.parseInt(split[2]);

        return new Date(day, month, year);
    }

    public static JsonDeserializer<Date> deserializer() {
        return new DateDeserializer();
    }

    public static JsonSerializer serializer() {
        return new DateSerializer();
    }
}
