/*
 * Gives command receivers helpers to read a tag's text from a DOM element and to turn a timestamp
 * into a UTC date and a half-hour slot.
 */
package com.zallador.app.tn.eda.processors;

import com.wm.app.tn.data.TuplePair;

import java.sql.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractBaseCommandReceiver {
	/**
	 * Takes the first child of the first matching tag, so a missing tag or an empty element makes
	 * the lookup throw.
	 */
	protected String getNodeValue(String tagName, Element elem) {
		NodeList nodes = elem.getElementsByTagName(tagName).item(0).getChildNodes();
		Node node = nodes.item(0);
		return node.getNodeValue();
	}

	/**
	 * Date and time must be separated by a space; the slot is hour times two, plus one from minute
	 * 30 on, so 13:45 UTC gives 27, within a range of 0 to 47.
	 */
	protected TuplePair<Date, Integer> getDateAndHalfhour(String timestamp) {
		String[] dt = timestamp.split(" ");
		// Text without an offset is read in the JVM default zone before the shift to UTC.
		DateTime datetime = new DateTime(dt[0] + "T" + dt[1]);
		DateTime datetimeWithZone = datetime.withZone(DateTimeZone.forID("UTC"));

		Date date = Date.valueOf(datetimeWithZone.toLocalDate().toString());
		int halfhourZone = 0;
		if (datetimeWithZone.getMinuteOfHour()<30) {
			halfhourZone = datetimeWithZone.getHourOfDay()*2 ;
		} else {
			halfhourZone = datetimeWithZone.getHourOfDay()*2 + 1;
		}
		return new TuplePair<Date, Integer>(date, halfhourZone);
	}
}
