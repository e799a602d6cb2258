package com.zallador.app.tn.charting.query.common;

import com.wm.app.tn.err.SystemLog2;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

/**
 * Maps an hour of the day in the client time zone to the two half-hour slots
 * it covers in the server time zone. Half hours are used because some time
 * zones have a (+x.30 hrs) offset from UTC.
 * 
 */
public final class HalfHoursOfAnHourTZ {

    private int hour;

    /* first half of an hour */
    private int firsthalf;

    /* second half of an hour */
    private int secondhalf;

    public Integer getHour() {
        return hour;
    }

    public Integer getHalfOne() {
        return firsthalf;
    }

    public Integer getHalfTwo() {
        return secondhalf;
    }

    /**
     * Finds the half hours for the given client hour according to the client's
     * and server's time zone.
     * 
     * The difference between the two time zones is calculated in half hours
     * and added to the first (hour * 2) and second (hour * 2 + 1) half of the
     * hour. A result outside the day is moved back into its range.
     * 
     * @param hour
     *            {0,1,...,23}, the hour in the client time zone
     * @param clientTZ
     *            the client time zone
     * @param serverTZ
     *            the server time zone
     */
    private void set(int hour, DateTimeZone clientTZ, DateTimeZone serverTZ) {
        try {
            if (hour < 0 || hour >= 24) {
                // Only client hours 0..23 are accepted.
                throw new IllegalArgumentException(SystemLog2.clientFormat(2, 19003, hour));
            }
            this.hour = hour;
            DateTime dt = new DateTime(clientTZ);
            DateTime dt1 = dt.withZoneRetainFields(serverTZ);
            // dt1 has dt's wall-clock fields in the server zone, so this is server offset minus
            // client offset, using the offsets in effect now. For example, client +05:30 with
            // server GMT gives -330/30 = -11. Integer division truncates offsets that are not
            // multiples of 30 toward zero.
            int dhalf = Minutes.minutesBetween(dt1, dt).getMinutes() / 30;

            int fhalf = hour * 2, shalf = fhalf + 1;
            int t1 = fhalf + dhalf, t2 = shalf + dhalf;

            /* bring half hours outside the day back into its range */
            t1 = Math.floorMod(t1, 48);
            t2 = Math.floorMod(t2, 48);

            this.firsthalf = t1;
            this.secondhalf = t2;

        } catch (Throwable t) {
            throw t;
        }
    }

    public HalfHoursOfAnHourTZ(int hour, DateTimeZone clientTZ, DateTimeZone serverTZ) {
        set(hour, clientTZ, serverTZ);
    }

    public HalfHoursOfAnHourTZ(int hour, String clientTZ, String serverTZ) {
        DateTimeZone cTZ = DateTimeZone.forID(clientTZ);
        DateTimeZone sTZ = DateTimeZone.forID(serverTZ);
        set(hour, cTZ, sTZ);
    }

    public static HalfHoursOfAnHourTZ getDefault() {
        return new HalfHoursOfAnHourTZ(0, DateTimeZone.getDefault(), DateTimeZone.getDefault());
    }

    /**
     * this function is the inverse of the half hour calculation in this class.
     * 
     * @param halfhour
     * @param clientTZ
     * @param serverTZ
     * @return
     */
    public static Integer getHourFromHalfHour(int halfhour, DateTimeZone clientTZ, DateTimeZone serverTZ) {
        DateTime dt = new DateTime(clientTZ);
        DateTime dt1 = dt.withZoneRetainFields(serverTZ);
        int dhalf = Minutes.minutesBetween(dt1, dt).getMinutes() / 30;

        // This undoes the shift and wraps the result once into 0..47. For example, slot 37 with
        // dhalf -11 gives 48, which wraps to 0, so the hour is 0.
        int diff = halfhour - dhalf;

        /*
         * Note: it satisfies for both ways down or up ...
         */

        if (diff > 47) {
            diff -= 48;
        }

        if (diff < 0) {
            diff += 48;
        }

        // diff is non-negative here, so integer division already rounds down.
        Integer res = (int) Math.floor(diff / 2);

        return res;
    }

    public static Integer getDiffBetweenTimeZone(DateTimeZone clientTZ, DateTimeZone serverTZ) {
        DateTime dt = new DateTime(clientTZ);
        DateTime dt1 = dt.withZoneRetainFields(serverTZ);
        // The value is positive when the server zone is ahead of the client zone, measured in half
        // hours.
        int dhalf = Minutes.minutesBetween(dt1, dt).getMinutes() / 30;
        return dhalf;
    }
}
