/*
 * Formats millisecond times as date strings in the default time zone, durations as zero-padded
 * hours, minutes and seconds, and the gap between two dates as a relative label in Chinese.
 */
package com.renletec.android.pizaiyang.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 把毫秒转化成日期
     * @param millSec(毫秒数)
     */
    public static String ms2Date(long millSec){
        Date date= new Date(millSec );
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    public static String ms2DateOnlyDay(long millSec){
        Date date= new Date(millSec );
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(date);
    }

    public static  String ms2HMS(int totalTime){
        // totalTime is in milliseconds and is cut to whole seconds; hours do not wrap at 24.
        // Example: 3725000 gives 3725 seconds, which is "01:02:05".
        totalTime/=1000;
        int hour = totalTime / 3600;
        int minute = totalTime % 3600 / 60;
        int second = totalTime % 60;
        return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
    }

    private static String unitFormat(int timer){
        String retStr = null;
        if (timer < 10)
            retStr = "0" + String.valueOf(timer);
        else
            retStr = String.valueOf(timer);
        return retStr;
    }

    public static String DateDistance(Date start, Date endTime){
        if(start==null||endTime==null)
            return null;
        long timeLong=endTime.getTime()-start.getTime();
        // A start later than endTime counts as zero elapsed time.
        if(timeLong<0)
            timeLong=0;
        if(timeLong<60*1000)//1分钟之内
            return timeLong/1000+"秒前";
        else if(timeLong<60*60*1000)//1小时之内
            return timeLong/1000/60+"分钟前";
        else if(timeLong<60*60*24*1000)//1天之内
            return timeLong/60/60/1000+"小时前";
        else
        {
            // Gaps of a day or more are counted in whole days, so 90 hours gives 3. From 7 days
            // on, the start date itself is shown instead.
            long day=timeLong/1000/60/60/24;
            if(day<7)
                return day+"天前";
            //天数大于7天的，直接显示具体日期
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            return simpleDateFormat.format(start);
        }
    }
}
