/*
 * Static name lookups: weekday abbreviations for indexes 1 to 7, full month names for indexes 0 to
 * 11, and a one- or two-day weekday step.
 */
package app.media;

public final class CalendarNames{
	final static private String weekdayNames[]= {
			null, "Sun","Mon","Tue","Wed","Thu","Fri","Sat", null, null
	};
	final static private String monthNames[]= {
			"January","February ","March","April","May","June",
			"July","August","September","October","November","December"
	};

	public static String getWeekdayName(int day){
		return (weekdayNames[day]);
	}
	public static String getMonthName(int month){
		return (monthNames[month]);
	}
	/**
	 * Any num other than 1 or 2 returns -1; day 3 with num 2 gives 5.
	 */
	public static int advanceDay(int day, int num){
		int dow = -1;
		if (num==2){
			dow = ((day+2) > 7) ? 1 : (day + 2);
		}
		if (num==1){
			dow = (day + 1);
		}
		return (dow);
	}
}
