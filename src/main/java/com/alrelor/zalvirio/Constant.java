/*
 * Holds two link prefixes and two static helpers that format server timestamps for display.
 * datetime turns a yyyy-MM-dd HH:mm:ss value into its age as a single unit, and convert reformats
 * a yyyy-MM-dd value as MMM d, yyyy.
 */
package com.alrelor.zalvirio;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Constant {
    /**
     * Ends in package_id=, so a package id is appended to it.
     */
    public static String PackagePreLink = "http://sample-ministry.example/apps/webApi/portal2/index.php/jsonce/packages_post/?package_id=";
    public static String DownloadPreLink = "http://mediafiles.sample-ministry.example/mobilemessages/video/";

    /**
     * Formats the current time with the same pattern and parses it back, so both times lose their
     * milliseconds and share the device time zone. It then splits the gap into days, hours,
     * minutes and seconds and returns only the largest nonzero unit: 400 days gives 1y, 365 days
     * gives 365d, and 2 days 3 hours gives 2d. A parse failure or a future time gives 0s, because
     * every unit is then 0 or negative.
     */
    public static String datetime(String postTime)
    {
        String nowTime = "";
        SimpleDateFormat NowFormat,PostFormat;
        PostFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        NowFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        nowTime=NowFormat.format(new Date());
        int days = 0;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        try
        {

            Date post= PostFormat.parse(postTime);
            Date now= PostFormat.parse(nowTime);
            long difference = now.getTime() - post.getTime();
            days = (int) (difference / (1000 * 60 * 60 * 24));
            difference -= (long)days * (1000 * 60 * 60 * 24);
            hours = (int) (difference / (1000 * 60 * 60));
            difference -= (long)hours * (1000 * 60 * 60);
            minutes = (int) (difference / (1000 * 60));
            difference -= (long)minutes * (1000 * 60);
            seconds = (int) (difference / (1000));
        }
        catch (Exception e)
        {
        }

        if(days > 365)  return (days / 365) + "y";
        if(days > 0)    return (days) + "d";
        if(hours > 0)   return (hours) + "h";
        if(minutes > 0) return (minutes) + "m";
        if(seconds < 0) seconds = 0;
        return (seconds) + "s";

    }
    /**
     * Parses the leading yyyy-MM-dd part and returns it as a month abbreviation, day and year.
     * Null or unparseable input makes parse throw; the exception is caught and the method returns
     * an empty string.
     */
    public static String convert(String postTime)
    {
        SimpleDateFormat inputTimeStamp;
        inputTimeStamp=new SimpleDateFormat("yyyy-MM-dd");
        String value = "";
        Date inputDate=null;
        try
        {
            inputDate = inputTimeStamp.parse(postTime);
        }
        catch (Exception ex)
        {
            //there is something wrong with the input format
        }
        SimpleDateFormat outputTimeStamp = new SimpleDateFormat("MMM d, yyyy");
        if (inputDate != null)
            value = outputTimeStamp.format(inputDate);
        if (value == null) return "";
        return value;
    }
}
