/*
 * Supplies the shared checks and time arithmetic that the summary charts build on, and leaves
 * validateInput, getData and getChartOutputBuilder to subclasses. The validators test input keys,
 * dates, window names, tier names, time-zone ids and a row count. getTimeConditionForSelect turns
 * a client date, window and time zone into a TimeRange of server-zone dates and half-hour slots.
 * The converter reads FACETVALUE and AGGCOUNT columns from a result set into an ordered map for a
 * chart builder. None of these methods keep state between calls.
 */
package com.zallador.app.tn.charting.query.common;

import com.zallador.app.tn.policies.IInvoker;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDate;

public abstract class AbstractTransactionSummaryChart implements IChart {

    /**
     * The server zone is fixed at Etc/GMT, so every window computed below ends up expressed in GMT
     * unless a subclass overrides this.
     */
    protected DateTimeZone getServerTimeZone() {
        return DateTimeZone.forID("Etc/GMT");
    }

    /**
     * Returns false as soon as one key is absent or maps to a null string; an empty key set
     * returns true.
     */
    protected boolean keyPresent(Set<String> keys, IData input) {
        for (String key : keys) {
            if (ValuesEmulator.getString(input, key) == null)
                return false;

        }

        return true;
    }

    /**
     * The DateTime constructor does the parsing and throws IllegalArgumentException for malformed
     * text; IllegalFieldValueException, thrown for values such as month 13, is a subclass and is
     * caught too.
     */
    protected boolean isDateCorrect(String date) {
        try {
            new DateTime(date).era();
        } catch (IllegalArgumentException ifve) {
            return false;
        }

        return true;
    }

    protected boolean isWindowCorrect(String window) {
        if (!("daily".equals(window) || "weekly".equals(window) || "monthly".equals(window)))
            return false;

        return true;
    }

    protected boolean isTierCorrect(String tier) {
        if (!("top".equals(tier) || "bottom".equals(tier)))
            return false;

        return true;
    }
    
    /**
     * Exact, case-sensitive match against the zone ids Joda knows, such as America/New_York.
     */
    protected boolean isTimezoneCorrect(String timezone) {
    	return DateTimeZone.getAvailableIDs().contains(timezone);
    }

    /**
     * Each row's FACETVALUE becomes a key mapped to a one-entry map holding AGGCOUNT as an
     * Integer. LinkedHashMap keeps the query's row order, and a repeated FACETVALUE replaces the
     * earlier entry's value but keeps its first position. A SQL NULL count reads as 0 through
     * getInt.
     */
    protected IInvoker<Map<String, ? extends Object>, ResultSet> getResultSetToBuilderInputConverter() {
        return new IInvoker<Map<String, ? extends Object>, ResultSet>() {

            @Override
            public Map<String, ? extends Object> invoke(ResultSet rs) throws Exception {
                Map<String, Map<String, Integer>> map = new LinkedHashMap<String, Map<String, Integer>>();
                String[] keys = {"AGGCOUNT"};
                while (rs.next()) {
                    final String key1_v = rs.getString("FACETVALUE");
                    Map<String, Integer> innerMap = new HashMap<String, Integer>(1);
                    for (String key : keys) {
                        innerMap.put(key, Integer.valueOf(rs.getInt(key)));
                    }
                    map.put(key1_v, innerMap);
                }

                return map;
            }

        };
    }

    /**
     * Accepts 5 through 25 inclusive.
     */
    protected boolean isCountCorrect(int c) {
        if (c >= 5 && c <= 25)
            return true;

        return false;
    }

    /**
     * Reads date, window and tz from the input; the parsing steps below throw on malformed values,
     * so input is expected to have passed the checks above.
     */
    protected TimeRange getTimeConditionForSelect(IData input) {

        String windowStart = "";
        String windowEnd = "";
        String date = ValuesEmulator.getString(input, "date");
        String window = ValuesEmulator.getString(input, "window");
        String clientTZ = ValuesEmulator.getString(input, "tz");

        // A daily window covers the given date from 00:00:00 to 23:59:59 in client time.
        if ("daily".equals(window)) {
            windowStart = date + "T00:00:00";
            windowEnd = date + "T23:59:59";
        } else if ("weekly".equals(window)) {
            LocalDate lDate = new LocalDate(date);
            // Weeks here run Sunday to Saturday. Joda's ISO weeks start on Monday (1) and end on
            // Sunday (7), so for any other day the Monday of its ISO week is found and one day
            // subtracted; a Wednesday thus gives the Sunday before through the Saturday after.
            if (lDate.dayOfWeek().get() != 7) { /*
                                                 * joda using ISO calender
                                                 * standard
                                                 */
                windowStart = lDate.weekOfWeekyear().roundFloorCopy().minusDays(1).toString() + "T00:00:00";
                windowEnd = lDate.weekOfWeekyear().roundFloorCopy().plusDays(5).toString() + "T23:59:59";
            } else {
                // A Sunday already starts its week, so the window is that day plus six days.
                windowStart = lDate.toString() + "T00:00:00";
                windowEnd = lDate.plusDays(6).toString() + "T23:59:59";
            }
        } else if ("monthly".equals(window)) {
            DateTime dateTime = new DateTime(date);
            // The month window runs from day 1 to the month's last day, 28 to 31 as the month
            // needs.
            windowStart = dateTime.dayOfMonth().withMinimumValue().toLocalDate().toString() + "T00:00:00";
            windowEnd = dateTime.dayOfMonth().withMaximumValue().toLocalDate().toString() + "T23:59:59";
        }
        
        /* date time is in client time zone, convert it to server's time zone */
        
        /* convert datetime in given time zone (sent from client) ...  */
        DateTime dtWindowStart = new DateTime(windowStart, DateTimeZone.forID(clientTZ));
        DateTime dtWindowEnd = new DateTime(windowEnd, DateTimeZone.forID(clientTZ));
        
        /* ... to server time zone */
        DateTimeZone serverTZ = getServerTimeZone();
        // withZone keeps the instant and changes only the fields, so 00:00 in Asia/Kolkata
        // (UTC+5:30) becomes 18:30 of the previous day in GMT.
        dtWindowStart = dtWindowStart.withZone(serverTZ);
        dtWindowEnd = dtWindowEnd.withZone(serverTZ);
        
        // Dates are taken after conversion, so the start date can fall before the client's own
        // date.
        String startDate = dtWindowStart.toLocalDate().toString();
        String endDate = dtWindowEnd.toLocalDate().toString();
        
        // Maps the time to a half-hour slot 0..47: hour*2 for minutes 0-29, hour*2+1 for 30-59.
        // Continuing the example, 18:30 gives 37, and 23:59:59 in Kolkata becomes 18:29:59 GMT,
        // slot 36.
        int startHalf = ((dtWindowStart.getMinuteOfHour() >= 0 && dtWindowStart.getMinuteOfHour() < 30) ? 
        		   (dtWindowStart.getHourOfDay() * 2) : (dtWindowStart.getHourOfDay() * 2 + 1));

        int endHalf = ((dtWindowEnd.getMinuteOfHour() >= 0 && dtWindowEnd.getMinuteOfHour() < 30) ? 
                   (dtWindowEnd.getHourOfDay() * 2) : (dtWindowEnd.getHourOfDay() * 2 + 1));
        
        return new TimeRange(startDate, endDate, startHalf, endHalf);
    }

    @Override
    public abstract boolean validateInput(IData input);

    @Override
    public abstract BuildInputs getData(IData input, IDBStore store) throws Exception;

    @Override
    public abstract IChartOutputBuilder getChartOutputBuilder();

}
