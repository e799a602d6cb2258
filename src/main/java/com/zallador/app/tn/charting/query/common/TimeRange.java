package com.zallador.app.tn.charting.query.common;

/**
 * 
 *
 *	{@code TimeRange} is a class representing the time range used across 
 *	charting. All charts use the same time range, hence we define it once and
 *	collaborators refer to it.
 *
 */
public final class TimeRange {

	private String 	startDate;
	private String 	endDate;
	private int	startHalf;
	private int	endHalf;
	
	/**
	 * Constructs and initializes a time range to the specified start date and
	 * end date.
	 * 
	 * @param startdate String representation of the Start date with format 
	 * {@code yyyy-MM-dd} listed in startdate
	 * @param endate  String representation of the End date with format 
	 * {@code yyyy-MM-dd}  listed in endate
	 * @param startHalf start half of the day
	 * @param endHalf end half of the day
	 * <blockquote>Note: 
	 * 	Each collaborator using the {@code TimeRange} object should be aware of 
	 * 	the complete behavior Ex QuarterlyweeklyBuilder. Refer Javadocs in 
	 * 	such Builder.*/
	public TimeRange(String startdate, String endate, int startHalf, int endHalf) {
		// Values are stored as given. Neither the yyyy-MM-dd format, the order of the dates nor
		// the half values are checked here.
		this.startDate = startdate;
		this.endDate = endate;
		this.startHalf = startHalf;
		this.endHalf = endHalf;
	}

	/**
	 * Method returns start date
	 * @return Start Date
	 */

	public String getStartDate() {
		return startDate;
	}

	
	/**
	 * Method return end date
	 * @return End Date
	 */
	public String getEndDate() {
		return endDate;
	}
	/** Method returns Start half of the day 
	 * @return starting half of the start date
	 * <blockquote>Note: 
	 * 	Each collaborator using the {@code TimeRange} object should be aware of 
	 * 	the complete behavior Ex QuarterlyweeklyBuilder. Refer Javadocs in 
	 * 	such Builder module.
	 * 
	 */
	public Integer getStartHalf() {
		// Autoboxed from the int field, so the result is never null.
		return startHalf;
	}

	/** Method returns end half of the day 
	 * @return ending half of the ending date in day
	 * <blockquote>Note: 
	 * 	Each collaborator using the {@code TimeRange} object should be aware of 
	 * 	the complete behavior Ex QuarterlyweeklyBuilder. Refer Javadocs in 
	 * 	such Builder module.
	 */

	public Integer getEndHalf() {
		// Autoboxed from the int field, so the result is never null.
		return endHalf;
	}

	
}
