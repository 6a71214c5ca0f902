/*
 * Formats durations and dates for the quiz screens. Durations in seconds are split into minutes
 * and seconds, capped at 999:59. They come out either as Chinese text for answer descriptions or
 * as zero-padded mm:ss for the question bar. It also counts whole days until an exam date,
 * compares elapsed times, trims timestamp strings to minute precision, and reads a day count from
 * a status string.
 */
package com.garsarel.shangzheng.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static final int MAX_DURATION_FOR_QUESTION_BAR = 999;
    public static final int MAX_SECOND = 59;

    /**
     * Example: 61 gives {1, 1}; 60000 gives 1000 minutes, which is capped to {999, 59}. A negative
     * input truncates toward zero, so -61 gives {-1, -1}.
     */
    private static int[] formatDuration(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        if (minutes > MAX_DURATION_FOR_QUESTION_BAR) {
            minutes = MAX_DURATION_FOR_QUESTION_BAR;
            seconds = MAX_SECOND;
        }
        return new int[] {minutes, seconds};
    }

    /**
     * Examples: 90 gives "1分30秒", 120 gives "2分钟", and 45 or 0 give "45秒" or "0秒".
     */
    public static String formatDurationForAnswerDesc(int totalSeconds) {
        int[] duration = formatDuration(totalSeconds);
        int minutes = duration[0];
        int seconds = duration[1];
        if (minutes > 0) {
            if (seconds > 0) {
                return String.format("%d分%d秒", minutes, seconds);
            } else {
                return String.format("%d分钟", minutes);
            }
        } else {
            return String.format("%d秒", seconds);
        }
    }

    public static String formatDurationForQuestionBar(int totalSeconds) {
        int[] duration = formatDuration(totalSeconds);
        // Example: 65 gives "01:05"; anything of 1000 minutes or more shows "999:59".
        return String.format("%02d:%02d", duration[0], duration[1]);
    }
    private static final DateFormat examDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    public static int getExamCountDown(String examDate) {
        int result = 0;
        try {
            Date targetDate = examDateFormatter.parse(examDate);
            long timeDiff = targetDate.getTime() - System.currentTimeMillis();
            // Ceil counts a partial day as a full one: 10 hours left gives 0.42, which becomes 1.
            // Past dates clamp to 0, and an unparseable string also leaves 0.
            double dayDiff = Math.ceil(timeDiff / (24.0 * 60 * 60 * 1000));
            result = (int) dayDiff;
            if (result < 0) {
                result = 0;
            }
        } catch (ParseException e) {

        }
        return result;
    }

    public static boolean isTimeLongEnough(long beginTime, long endTime, long limitDuration) {
        long duration = endTime - beginTime;
        // A negative duration, where end comes before begin, counts as long enough, as does any
        // duration of at least limitDuration.
        return (duration < 0 || duration >= limitDuration);
    }
    
    public static String getMinuteTime(String time){
    	String newTime="";
    	if(time!=null){
    		// Keeps the first 16 characters of a "yyyy-MM-ddTHH:mm…" value and swaps the T for a
    		// space. A null time gives "", and a string shorter than 16 characters throws
    		// StringIndexOutOfBoundsException.
    		String[] times = time.substring(0, 16).split("T");
    		for(int i=0;i<times.length;i++){
    			newTime += times[i]+" ";
    		}
    	}
    	return newTime.trim();
    }
    public static int getHowDay(String time){
    	if(time.startsWith("已过"))return 0;
    	// Reads only the single character at index 2 as the number, so only one digit is read; a
    	// non-digit there throws NumberFormatException.
    	return Integer.parseInt(time.substring(2,3));
    }
}
