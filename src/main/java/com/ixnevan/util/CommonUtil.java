/*
 * Static helpers for input checks, number and date formatting, file I/O and a few UI and device
 * actions. Most methods are independent. getTrfSerialNum and getFeeTrfSerialNum share one daily
 * counter kept in two private files, read through readFile and written through setFileDataUpdate
 * and writeUpdateToFile, and keyed by getYearMonthDate. doUnzip calls itself for nested archives
 * and uses isInsideFolder to decide which entries to write. countGpsStatus is the one process-wide
 * value, and it changes only through its setter.
 */
package com.ixnevan.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Every member is static, so the class is used without creating an instance.
 */
public class CommonUtil
{
    /**
     * Explicit target of the share intent in sendToLine; PACKAGE_NAME is also the package that
     * checkLineInstalled looks for.
     */
    public static final String CLASS_NAME = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
    public static final String PACKAGE_NAME = "jp.naver.line.android";
    /**
     * Has the same value as Context.MODE_PRIVATE and is used as the preferences mode in
     * getIconVersion.
     */
    public static final int MODE_PRIVATE = 0x0000;
    /**
     * Number of milliseconds that setclickInterval blocks the calling thread.
     */
    public static final int clickInterval = 300; //0.3 sec
    private static Dialog gpsDialog;

    //判斷是否為24小時制式 0:00~23:59
    public static boolean check24hour(String str) {
        // Hour has one or two digits (0-23) and minutes always have two; matches() needs the whole
        // string, so "7:05" and "23:59" pass while "24:00" and "7:5" fail.
        Pattern r = Pattern.compile("([0-1]?[0-9]|2[0-3]):([0-5][0-9])");
        Matcher m = r.matcher(str);
        if(m.matches()){
            return true;
        }else{
            return false;
        }
    }

    public static final String CID_FILE_NAME = "cid.dat";
    public static final String PHONE_NAME = "phone.dat";
    /**
     * The counter file and the yyyyMMdd day it was last written; comparing that day with today
     * makes the counter restart each day.
     */
    public static final String TRF_SERIAL_FILE_NAME = "trfSerial.dat";
    public static final String TRF_SERIAL_FILE_UPDATE_TIME = "trfSerialUpdate.dat";

    /**
     * Returns "INHB" + today's yyyyMMdd + a six-digit counter. Both files are rewritten before
     * returning, so each call uses up one number. If the stored day is today, "000041" becomes
     * "000042". Past 999999, %06d widens to seven digits. A non-numeric counter file throws
     * NumberFormatException from Integer.valueOf.
     */
    public static String getTrfSerialNum(Context context){
        String result = null;
        String mData = getYearMonthDate();
        String trfSerial = readFile(context, TRF_SERIAL_FILE_NAME);
        //檢查日期(年月日)是否有變動
        if(trfSerial.equals("") || !mData.equals(readFile(context, TRF_SERIAL_FILE_UPDATE_TIME)))
            trfSerial = "000001";
        else{
            trfSerial = String.format("%06d", Integer.valueOf(trfSerial)+1);
        }
        // The day is written before the counter. Write errors are swallowed inside
        // writeUpdateToFile, so the next call may still see the old values.
        setFileDataUpdate(context, TRF_SERIAL_FILE_UPDATE_TIME, mData);
        setFileDataUpdate(context, TRF_SERIAL_FILE_NAME, trfSerial);

        if (mData != null && trfSerial != null){
            result = "INHB"+mData+trfSerial;
        }

        return result;
    }

    //Email 格式驗證
    private static final String mEmailPatternStr = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
    public static boolean emailValidation(String emailStr)
    {
        // Compiles the given regular expression into a pattern.
        Pattern pattern = Pattern.compile(mEmailPatternStr);
        // Match the given input against this pattern
        Matcher matcher = pattern.matcher(emailStr);
        return matcher.matches();
    }

    /**
     * Compiled once. The local part has 1-256 characters from letters, digits and + . _ % -. The
     * first domain label starts alphanumeric and has up to 65 characters, followed by one or more
     * dot-led labels of up to 26 characters. Consecutive dots in the local part pass here, unlike
     * with mEmailPatternStr.
     */
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );
    public static boolean emailValidationEx(String emailStr)
    {
        // Match the given input against this pattern
        Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(emailStr);
        return matcher.matches();
    }


    //匯入外幣格式驗證
    public static boolean foriegnMoneyValidation(String money){
        // One or more digits with an optional one- or two-digit fraction: "100", "100.5" and
        // "100.25" pass, while "100.", ".5", "1,000" and "100.255" fail.
        String moneyP = "^\\d{1,}(\\.\\d{1,2})?$";
        Pattern mPattern = Pattern.compile(moneyP);
        Matcher mMatcher = mPattern.matcher(money);

        return mMatcher.matches();

    }

    //匯入外幣 -> 交易編號
    public static String getTrnNum(Context context){
        // Delegates to getTrfSerialNum, so each call moves the shared daily counter forward.
        String trn = "";
        trn=trn+getTrfSerialNum(context);
        return trn;
    }

    /**
     * Overload that takes the context last; the file's previous content is replaced, not appended
     * to.
     */
    public static void setFileDataUpdate(String fileName, String data, Context context)
    {
        writeUpdateToFile(context, fileName, data);
    }

    /**
     * Uses the same files and counter as getTrfSerialNum but the prefix "EB", so both methods draw
     * from one sequence: on one day, an INHB…000001 call followed by this one gives EB…000002.
     */
    public static String getFeeTrfSerialNum(Context context){
        String result = null;
        String mData = getYearMonthDate();
        String trfSerial = readFile(context, TRF_SERIAL_FILE_NAME);
        //檢查日期(年月日)是否有變動
        if(trfSerial.equals("") || !mData.equals(readFile(context, TRF_SERIAL_FILE_UPDATE_TIME)))
            trfSerial = "000001";
        else{
            trfSerial = String.format("%06d", Integer.valueOf(trfSerial)+1);
        }
        setFileDataUpdate( TRF_SERIAL_FILE_UPDATE_TIME, mData, context);
        setFileDataUpdate( TRF_SERIAL_FILE_NAME, trfSerial, context);

        if (mData != null && trfSerial != null){
            result = "EB"+mData+trfSerial;
        }

        return result;
    }

    //匯入外幣 -> TrnCode
    public static String getTrnCode(){
        // Eight independent digits 0-9 from Math.random(), appended as characters so leading zeros
        // are kept, e.g. "04718263".
        String result = "";
        StringBuilder stringBuilder=new StringBuilder();
        for(int i=0;i<8;i++){
            int a=(int)(Math.random()*10);
            stringBuilder.append(a);
        }
        result = stringBuilder.toString();
        return result;
    }

    //Formatter for Amt Edit Text
    public static String currencyFormator(String input, String pattern, boolean DefaultPattern){
        // parseDouble throws NumberFormatException on non-numeric input, including text that
        // already has grouping commas.
        double value = Double.parseDouble(input);
        String output="";
        if(!DefaultPattern){
            if(pattern == null || pattern.trim().equals("")){
                // The default groups thousands and always shows two decimals: 1234.5 gives
                // "1,234.50". With no forced integer digit, 0.5 gives ".50".
                pattern = "###,###.00";
            }
            DecimalFormat df = new DecimalFormat(pattern);
            output = df.format(value);
        }
        else{
            // Default-locale DecimalFormat groups thousands and keeps at most three decimals, e.g.
            // 1234.5678 gives "1,234.568" in an English locale.
            DecimalFormat df = new DecimalFormat();
            output = df.format(value);
        }
        return output;
    }

    //數字格式化
    public static String numberFormaterForDouble(double inputNum, String pattern ) {
        String output="";
        if(pattern == null || pattern.trim().equals("")){
            // Keeps up to two decimals and drops trailing zeros: 3.0 gives "3" and 3.456 gives
            // "3.46".
            pattern = "#.##";
        }
        DecimalFormat df = new DecimalFormat(pattern);
        output = df.format(inputNum);
        return output;
    }

    //字串陣列轉ArrayList
    public static ArrayList<String> asArrayList(String[] array) {
        ArrayList<String> list=new ArrayList<String>();
        // Null or empty input gives a new empty list, never null.
        if((array==null) || (array.length==0)) {
            return list;
        }
        else
        {
            for(String item: array)
                list.add(item);
            return list;
        }
    }

    //num - 欲被處理的浮點數
    //number_of_places - 欲處理的小數點位數
    public static  double roundHalfUP( double num, int number_of_places ) {

        // Scale zero rounds to a whole number; a negative scale is rejected before any BigDecimal
        // work.
        if ( number_of_places < 0)
        {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Double.toString gives the shortest decimal text of the double, so 2.675 rounds to 2.68
        // at two places; new BigDecimal(2.675) would hold 2.67499… and give 2.67.
        BigDecimal b = new BigDecimal( Double.toString(num));
        BigDecimal one = new BigDecimal("1");
        // Dividing by one only applies the scale with HALF_UP, which rounds halves away from zero:
        // -1.25 at one place gives -1.3.
        return b.divide(one, number_of_places, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    //取得包含今天在內往前d天的日期區間
    //ex 20121216, 7 -> 20121210 ~ 20121216
    public static String[] getIntervalDate(int d){
        // The end is today and the start is (d-1) days earlier, so today counts as day one: d = 7
        // starts six days back, and d = 1 gives today for both. (d-1)*86400 is int arithmetic, so
        // d must be at most 24856.
        String[] result = new String[2];
        Date curDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        result[1] = sdf.format(curDate);
        // Works in whole seconds and steps in fixed 86400-second days; the divide and multiply by
        // 1000 drop the milliseconds.
        curDate.setTime((curDate.getTime()/1000-(d-1)*86400)*1000);
        result[0] = sdf.format(curDate);
        return result;
    }

    //取得往前m個月的日期區間,起日為m個月前的隔天,迄日為今天
    //ex 20121216, 2 -> 20121017 ~ 20121216
    public static String[] getIntervalDateOfMonth(int m){
        // Goes back m months and then forward one day. Calendar clamps to month ends, so from a
        // 31st into a 30-day month it lands on the 30th, and the extra day then gives the 1st.
        String[] result = new String[2];
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        result[1] = sdf.format(c.getTime());
        c.add(Calendar.MONTH, -m);
        c.add(Calendar.DATE, 1);
        result[0] = sdf.format(c.getTime());
        return result;
    }

    //yyyyMMdd + n 天
    public static String dayUtilAdd(String input, int n){
        // Input must be yyyyMMdd and n may be negative. Calendar carries over month and year ends,
        // so day 31 plus 1 becomes the 1st of the next month. n = 0 returns the input without
        // parsing it.
        if(n==0)
            return input;
        int year1 = Integer.parseInt(input.substring(0, 4));
        int month1 = Integer.parseInt(input.substring(4, 6));
        int day1 = Integer.parseInt(input.substring(6));
        // GregorianCalendar is lenient by default, so a day such as 32 rolls into the next month
        // instead of throwing.
        Calendar cl = new GregorianCalendar(year1, month1-1, day1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        cl.add(Calendar.DATE, n);
        String output = sdf.format(cl.getTime());
        return output;
    }

    //日期前後比較-> 0 same day, 1 day1 after day2, -1 day1 before day2
    public static final int DATE_COMPARE_SAME_DAY = 0;
    public static final int DATE_COMPARE_DAY1_AFTER_DAY2 = 1;
    public static final int DATE_COMPARE_DAY1_BEFORE_DAY2 = -1;
    /**
     * Both strings must be yyyyMMdd, and anything after the sixth character is parsed as the day.
     * Both calendars are built at midnight, and Calendar.compareTo returns -1, 0 or 1, matching
     * the DATE_COMPARE constants.
     */
    public static int dateCompare(String date1, String date2){
        int year1 = Integer.parseInt(date1.substring(0, 4));
        int month1 = Integer.parseInt(date1.substring(4, 6));
        int day1 = Integer.parseInt(date1.substring(6));

        int year2 = Integer.parseInt(date2.substring(0, 4));
        int month2 = Integer.parseInt(date2.substring(4, 6));
        int day2 = Integer.parseInt(date2.substring(6));

        Calendar cl1 = new GregorianCalendar(year1, month1-1, day1);
        Calendar cl2 = new GregorianCalendar(year2, month2-1, day2);
        return cl1.compareTo(cl2);
    }

    //將帳號餘額字串轉換型態double
    public static double formatBalance(String balance){
        // Commas and spaces are skipped before parsing, so "1,234.50" gives 1234.5. Null and the
        // exact text "0" return 0.0 without parsing.
        if(balance!=null && ! balance.equals("0")) {
            char[] storeChars =new char[balance.length()];
            int counter=0;
            for(int i=0; i<balance.length(); i++)
            {
                char target=balance.charAt(i);

                if( (target==',') || (target==' ') )
                    continue;

                storeChars[counter]=target;
                counter++;
            }

            return Double.parseDouble(String.valueOf(storeChars));
        }
        else{
            return 0.0;
        }
    }


    //字串轉成long,捨去小數
    public static long getLongValue(String value){
        // The cast truncates toward zero: "12.9" gives 12 and "-12.9" gives -12. Null or "" gives
        // 0, and non-numeric text throws NumberFormatException.
        long n = 0;
        if(value!=null && !value.equals("")){
            double temp = Double.parseDouble(value);
            if(temp==0.00){
                return 0;
            }
            else
            {
                n = (long) temp;
            }
        }
        return n;
    }

    //Line
    public static boolean checkLineInstalled(Context context)
    {
        // Checks every installed application's package name for an exact match with PACKAGE_NAME.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo info : packages)
        {
            if(info.packageName.equals(PACKAGE_NAME))
                return true;
        }
        return false;
    }

    public static void sendToLine(Activity act, String message)
    {
        // Because the class name is explicit, no chooser is shown. startActivity throws
        // ActivityNotFoundException when that component is absent, which checkLineInstalled can
        // detect first.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(PACKAGE_NAME, CLASS_NAME);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        act.startActivity(intent);
    }

    /**
     * Null gives an empty list; elements are added in array order, and the list holds the same
     * object references.
     */
    public static List<Object> toList(Object[] obj)
    {
        if(obj==null)
            return new ArrayList<Object>();

        ArrayList<Object> target=new ArrayList<Object>();

        for(int counter=0; counter<obj.length; counter++)
        {
            target.add(obj[counter]);
        }

        return target;
    }

    /**
     * Same contract as toList, but returns a Vector.
     */
    public static Vector<Object> toVector(Object[] obj)
    {
        Vector<Object> target=new Vector<Object>();

        if(obj==null)
            return new Vector<Object>();

        for(int counter=0; counter<obj.length; counter++)
        {
            target.addElement(obj[counter]);
        }

        return target;
    }

    /**
     * Same contract as toList, but declared as ArrayList.
     */
    public static ArrayList<Object> toArrayList(Object[] obj)
    {
        ArrayList<Object> target=new ArrayList<Object>();

        if(obj==null)
            return new ArrayList<Object>();

        for(int counter=0; counter<obj.length; counter++)
        {
            target.add(obj[counter]);
        }

        return target;
    }

    //取得年月日
    public static String getYearMonthDate(){
        // Today in the device time zone as yyyyMMdd. Calendar.MONTH is zero-based, hence the +1,
        // and month and day are padded to two digits. This is the day key of the serial counter.
        long systemTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(systemTime);

        Integer year = calendar.get(Calendar.YEAR);
        Integer month =calendar.get(Calendar.MONTH);
        Integer dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = month.intValue()+1;
        String data="";
        data=data+year.toString();
        if(month.intValue()<10)
            data=data+"0"+month.toString();
        else
            data=data+month.toString();

        if(dayOfMonth.intValue()<10)
        {
            data=data+"0"+dayOfMonth.toString();
        }
        else
            data=data+dayOfMonth.toString();

        return data;
    }

    //傳入西元年回傳民國年
    public static String getROCYear(String year){
        // Subtracts 1911 to give the Minguo year, so year 1911+N becomes "N". Non-numeric input
        // prints a stack trace and is returned unchanged.
        String rocYear="";
        try{
            rocYear = Integer.toString(Integer.valueOf(year)-1911);
        }
        catch(Exception e){
            e.printStackTrace();
            rocYear = year;
        }
        return rocYear;
    }

    //取得今天的年月日,以concat區隔,isROC為true時使用民國年
    public static String getYearMonthDateFormat(String concat, boolean isROC){

        long systemTime = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(systemTime);

        Integer year = calendar.get(Calendar.YEAR);
        Integer month = calendar.get(Calendar.MONTH);
        Integer dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        String data;
        // With isROC, the year has three digits for current dates, so the split points move from
        // 4/6/8 to 3/5/7; concat "/" then gives yyy/MM/dd instead of yyyy/MM/dd.
        if(isROC)
            year = year-1911;
        month = month+1;

        data = (year.toString()+((month<10)?("0"+month.toString()):month.toString())+((dayOfMonth<10)?("0"+dayOfMonth.toString()):dayOfMonth.toString()));
        Log.d("TrnNum", "YMD : "+ data);

        if(isROC)
            return data.substring(0, 3)+concat+data.substring(3, 5)+concat+data.substring(5, 7);
        else
            return data.substring(0, 4)+concat+data.substring(4, 6)+concat+data.substring(6, 8);
    }

    //信用卡號遮罩
    public static String encodeCreditCardNo(String cardNo){
        // Only 16-character input is masked, and any other length comes back unchanged. The prefix
        // tested here selects a layout built from characters 4-6 and 11-14. Otherwise the first
        // and last four are kept: 1234567812345678 gives 1234-XXXX-XXXX-5678.
        if(cardNo.length()==16){
            if(cardNo.substring(0, 6).equals("400001"))
                cardNo = cardNo.substring(4, 7)+"-XXXX-"+cardNo.substring(11, 15);
            else
                cardNo = cardNo.substring(0, 4)+"-XXXX-XXXX-"+cardNo.substring(12, 16);
        }
        return cardNo;
    }

    /**
     * Context-first overload with the same effect as the other setFileDataUpdate.
     */
    public static void setFileDataUpdate(Context context,String fileName, String data)
    {
        writeUpdateToFile(context, fileName, data);
    }

    private static void writeUpdateToFile(Context context, String fileName, String data)
    {

        try
        {
            // Private-mode openFileOutput truncates the file, so data replaces the old content.
            // The writer uses the platform default charset (UTF-8 on Android), which matches the
            // UTF-8 used by readFile. Exceptions are printed and swallowed.
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream);
            outputWriter.write(data);
            outputWriter.flush();
            outputWriter.close();
            outputStream.close();
        }
        catch(Exception e){e.printStackTrace();}
    }

    public static String readFile(Context context,String fileName)
    {
        String userStr="";
        FileInputStream stream=null;
        try
        {
            File fp = new File(context.getFilesDir(),fileName);
            // A missing file returns "" without opening a stream, and callers take that as
            // "nothing stored". A read error also leaves the result as "".
            if(fp.exists()==false)
                return userStr;
            stream = context.openFileInput(fileName);
            userStr = convertStreamToString(stream);
            stream.close();
        }
        catch(Exception e){e.printStackTrace();}
        return userStr;
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-character chunks. The finally block closes the
     * stream even when reading throws, and the IOException still reaches the caller. A null stream
     * gives "".
     */
    public static String convertStreamToString(InputStream is) throws IOException
    {
        if (is != null)
        {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try
            {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1)
                {
                    writer.write(buffer, 0, n);
                }
            }
            finally
            {
                is.close();
            }
            return writer.toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * Extracts targetZip into targePath, then extracts each entry ending in .zip into a folder
     * named after it without the extension: inner/a.zip goes to inner/a. Returns false on an
     * error, but files already written stay on disk. The results of nested calls are not checked.
     */
    public static boolean doUnzip(String targetZip, String targePath)
    {
        try
        {
            List<String> zipFiles=new ArrayList<String>();
            File zipFile = new File(targetZip);
            File destinationFolder = new File(targePath);
            destinationFolder.mkdir();
            ZipFile zip = new ZipFile(zipFile,ZipFile.OPEN_READ);
            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();


            while (zipFileEntries.hasMoreElements())
            {
                // grab a zip file entry
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destFile = new File(destinationFolder, currentEntry);

                // Entries whose canonical path resolves outside the destination folder, such as
                // names containing ../, are skipped and not written.
                if(!isInsideFolder(destinationFolder, destFile))
                {
                    continue;
                }

                // The nested archive is still written below as a file. Its path is kept and
                // extracted only after the outer ZipFile is closed.
                if(currentEntry.endsWith(".zip"))
                {
                    zipFiles.add(destFile.getAbsolutePath());
                }

                // The parent folder is created for each entry, so files whose folder entry comes
                // later in the archive, or is absent, can still be written.
                File destinationParent = destFile.getParentFile();

                // create the parent directory structure if needed
                destinationParent.mkdirs();

                try
                {
                    if (!entry.isDirectory())
                    {
                        BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
                        int currentByte;
                        // establish buffer for writing file
                        byte data[] = new byte[2048];

                        // write the current file to disk
                        FileOutputStream fos = new FileOutputStream(destFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);

                        // read and write until last byte is encountered
                        while ((currentByte = is.read(data, 0, 2048)) != -1)
                        {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                        dest.close();
                        is.close();
                    }

                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                    return false;
                }
            }
            zip.close();

            for(String zip_file:zipFiles)
            {
                // lastIndexOf removes only the final ".zip", so a.b.zip is extracted into a folder
                // named a.b.
                doUnzip(zip_file, zip_file.substring(0, zip_file.lastIndexOf(".zip")));
            }

            return true;
        }
        catch(Exception e){e.printStackTrace();}
        return false;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Canonical paths resolve .. and symbolic links. Adding the separator before startsWith
        // stops a sibling such as out2 from passing as inside out.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public static String getIconVersion(Context context)
    {
        // Returns "" when icoVersion has never been stored in the GetIconVersion preferences.
        SharedPreferences prefs = context.getSharedPreferences("GetIconVersion", MODE_PRIVATE);
        String icoVersion = prefs.getString("icoVersion", "");
        return icoVersion;
    }


    /**
     * Process-wide value read and replaced only through getCountGpsStatus and setCountGpsStatus.
     */
    private static int countGpsStatus=0;

    /**
     * Plays the default notification sound once, and only while the notification stream volume is
     * above zero. Every exception is caught inside, so none of the declared exceptions reach the
     * caller.
     */
    public static void playSound(Context context) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        try {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            MediaPlayer mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(context, soundUri);
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mMediaPlayer.setLooping(false);
                // prepare() is synchronous, so the call blocks until the sound source is ready.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    public static int getCountGpsStatus()
    {
        return countGpsStatus;
    }

    public static void setCountGpsStatus(int status)
    {
        countGpsStatus=status;
    }

    //判斷是否為手機號並開頭是否 09
    public static boolean checkMobileNumber(String mobileNum)
    {
        // Exactly ten digits starting with 09, such as 0912345678; spaces, dashes or a country
        // prefix fail.
        String str = "[0][9][0-9]{8}";
        boolean result = false;
        Pattern r = Pattern.compile(str);
        Matcher m = r.matcher(mobileNum);
        if (m.matches()){
            result = true;
        }
        return result;
    }

    //判斷是市話
    public static boolean checkAreaNumber(String areaCode, String areaNumber)
    {
        // The area code is 0, then 2-8, then up to two more digits (2-4 digits in all); the number
        // has 6-8 digits. Both must match, e.g. "02" with "12345678".
        Pattern vldAreaCode = Pattern.compile("[0][2-8][0-9]?[0-9]?");
        Matcher matcherCode = vldAreaCode.matcher(areaCode);

        Pattern vldAreaNumber = Pattern.compile("\\d{6}[0-9]?[0-9]?");
        Matcher matcherNumber = vldAreaNumber.matcher(areaNumber);

        if( matcherCode.matches() && matcherNumber.matches())
            return true;
        else
            return false;
    }

    //判斷是否為英文和數字混合
    public static boolean checkCustID_EnglishAndNumber(String strCustID)
    {
        // Returns true unless the whole string fully matches vldE (1-11 characters from [a-zA-z])
        // or vldI (1-11 digits), so mixed text passes, and so does text of 12 or more characters
        // or text with other symbols.
        Pattern vldE = Pattern.compile("[a-zA-z]{1,11}");
        Pattern vldI = Pattern.compile("[0-9]{1,11}");
        Matcher MatcherE = vldE.matcher(strCustID);
        Matcher MatcherI = vldI.matcher(strCustID);

        if( MatcherE.matches() || MatcherI.matches())
            return false;
        else
            return true;
    }

    /**
     * Tries four layouts in turn and stops at the first match, e.g. A123456789, 12345678AB,
     * 9A123456789 and 123456 all pass.
     */
    public static boolean checkCustID(String strEmpnoOrCif)
    {
        //一碼英文+9~10碼數字
        boolean result = strEmpnoOrCif.matches("^[a-zA-Z]{1}[0-9]{9,10}$");
        //8碼數字+2~3碼英文
        if(!result){
        	result = strEmpnoOrCif.matches("^[0-9]{8}[a-zA-Z]{2,3}$");
        }
        //開頭為9的上述格式
        if(!result){
        	result = strEmpnoOrCif.matches("^9([a-zA-Z]{1}[0-9]{9,10}|[0-9]{8}[a-zA-Z]{2,3})$");
        }
        //6碼數字
        if(!result){
        	result = strEmpnoOrCif.matches("^[0-9]{6}$");
        }
        return result;
    }

    //判斷是否為帳號
    public static boolean checkCID(String strCID)
    {
        // Both patterns must match, so only 1-11 digits pass: "12345" is true, while "a1" and a
        // 12-digit string are false.
        Pattern vldE = Pattern.compile("[a-z0-9]{1,11}");
        Pattern vldI = Pattern.compile("[0-9]{1,11}");
        Matcher MatcherE = vldE.matcher(strCID);
        Matcher MatcherI = vldI.matcher(strCID);

        if( MatcherE.matches() && MatcherI.matches())
            return true;
        else
            return false;
    }

    //判斷特殊字元
    public static boolean checktextSpecialLiterals(String check)
    {
        // True if any character of this set appears anywhere in check. The escapes leave one
        // backslash and one double quote in the set. Spaces, letters, digits and non-ASCII
        // characters are not counted.
        String SpecialLiterals = "-=[]\\;',./~!@#$%^&*()_+{}|:\"<>?";
        for (int i = 0; i < SpecialLiterals.length(); i++) {
            if (check.indexOf(SpecialLiterals.charAt(i))>=0) {
                //特殊字元
                return true;
            }
        }
        return false;
    }

    //判斷全形字
    public static boolean checkIsChinese(String check)
    {
        // The whole string must be ideographs in U+4E00-U+9FA5. The * also makes the empty string
        // return true, while full-width punctuation and letters fail.
        Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]*");
        Matcher matcher = pattern.matcher(check);

        if(matcher.matches())//name contains chinese word
            return true;
        else
            return false;
    }

    //判斷用戶代號格式：首碼英文、次碼英數、其餘為數字
    public static boolean checkChtUserNo(String inputStr){
        boolean result = false;

        try{
            // First character is a letter, second a letter or digit, and the rest digits (possibly
            // none): "A1" and "AB123" pass, "1A23" fails. Null or a one-character input throws
            // inside the try and returns false.
            if(!Pattern.compile("[a-zA-Z]").matcher(inputStr.substring(0, 1)).matches()
                    || !Pattern.compile("[a-zA-Z0-9]").matcher(inputStr.substring(1, 2)).matches()
                    || !Pattern.compile("[0-9]*").matcher(inputStr.substring(2, inputStr.length())).matches()){
                return false;
            }
            else {
                result = true;
            }
        }catch(Exception e){
            result = false;
        }

        return result;
    }

    //判斷是否為英文
    public static boolean checkEnglish(String input)
    {
        boolean result = false;

        // The class has no quantifier and matches() covers the whole input, so only a single
        // letter returns true: "a" is true and "ab" is false.
        Matcher m = Pattern.compile("[a-zA-Z]").matcher(input);
        result = m.matches();
        Log.e("checkEnglish", ""+m.matches());
        return result;
    }

    //判斷是否為數字
    public static boolean checkNumber(String input)
    {
        boolean result = false;

        // The * admits the empty string, so "" returns true, and any non-digit makes it false.
        Matcher m = Pattern.compile("[0-9]*").matcher(input);
        result = m.matches();

        Log.e("checkNumber", ""+m.matches());
        return result;
    }

    //判斷特殊字元
    public static boolean checkSpecialLiteral(String input)
    {
        // True when any character falls outside \w, or when the input is empty, since + needs at
        // least one character: "abc_1" gives false, and "a b" gives true.
        Pattern p = Pattern.compile("[\\w]+");
        Matcher m = p.matcher(input);

        //Check if it does NOT match first
        if (m.matches() == false) {
            //Special symbol found
            return true;

        }
        else
        {
            return false;
        }
    }

    //Check Min & Max Length
    public static boolean checkMinAndMaxLength(String input, int min, int max)
    {
        boolean result=false;
        // Bounds are inclusive and checked against String.length(), which counts UTF-16 units, so
        // a character outside the BMP counts as two.
        if(input.length()>=min && input.length()<=max)
            result=true;
        else
            result=false;

        return result;
    }

    /**
     * Builds one key that maps to a nested object with fixed text and href strings.
     */
    public static JSONObject GetFBPropertiesParam() throws JSONException
    {
        JSONObject obj = null;
        obj = new JSONObject();

        //綁定連結
        JSONObject properties = new JSONObject();
        properties.put("text", "示範銀行【卡片優惠】APP");
        properties.put("href", "https://app.bank.example/fb/index.html");

        obj.put("下載", properties);

        return obj;
    }

    public static boolean isIntentAvailable(Context context, String action) {
        // True when at least one activity resolves an intent carrying only this action;
        // MATCH_DEFAULT_ONLY limits results to activities that declare the default category.
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    public static void setclickInterval()
    {
        try
        {
            // Blocks the calling thread for clickInterval milliseconds; an interrupt is printed,
            // and the method returns early.
            Thread.sleep(clickInterval);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    //將金額字串輸入值轉為400,100
    public static String getThousandString(String amt){
        String output="";

        // BigDecimal keeps the exact value, and "###,###" has no fraction digits, so fractions
        // round half-even: "400100" gives "400,100" and "2.5" gives "2". Input with commas throws
        // NumberFormatException; null or blank input gives "".
        if( (amt != null) && (amt.trim().length()>0) )
            output = new DecimalFormat("###,###").format(new BigDecimal(amt));

        return output;
    }

    //將字串的 , 消除
    public static String getNumberString(String amt){
        String output="";

        // Removes every comma; null, empty or blank input such as "  " gives "".
        if( (amt != null) && (amt.trim().length()>0) )
            output = amt.replaceAll(",", "");

        return output;
    }

    //轉成隱碼格式
    public static String getShowHideCustID(String CustID) {
        String output="";
        // Keeps characters 0-3 and 7 onward, with three bullets in between: "A123456789" gives
        // "A123•••789". Non-empty input shorter than seven characters throws
        // StringIndexOutOfBoundsException.
        if (CustID!=null && CustID.length()>0) {
            output = CustID.substring(0,4) + "\u2022\u2022\u2022" + CustID.substring(7,CustID.length());
        }
        return output;
    }

    /**
     * Writes to SampleBank/<yyyyMMdd>/strFileName on external storage. FileWriter is opened
     * without append, so each call replaces the file and it holds only the latest entry. hh is a
     * 12-hour clock with no AM/PM marker. IOExceptions are only logged.
     */
    public static void saveLog(String strFileName, String strText){
        try {
            Date nowTime = new Date();
            String strTime = "Log Time : " + (String) DateFormat.format("yyyy/MM/dd hh:mm:ss", nowTime) + "\n";
            Log.e("saveLog_strFileName", strFileName);
            Log.e("saveLog_strText", strText);

            File fDir = new File(Environment.getExternalStorageDirectory(), "SampleBank");

            // ===如果目錄不存在，自動為你建立一個===
            if (!fDir.exists()) {
                fDir.mkdirs();
            }

            String strSubDirName = (String) DateFormat.format("yyyyMMdd", nowTime);
            String strOutPut = strTime + strText + "\n";
            Log.e("saveLog_strOutPut", strOutPut);
            File fSubDir = new File(fDir.getPath(), strSubDirName);
            if (!fSubDir.exists()) {
                fSubDir.mkdir();
            }

            File f = new File(fSubDir, strFileName);
            FileWriter fw = new FileWriter(f);
            fw.append(strOutPut);
            fw.flush();
            fw.close();
            Log.e("saveLog_OK", "OK");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("saveLog_getMessage", e.getMessage());
        }
    }

    //check value is null
    public static String checkNullValue(String value){
        // Null becomes "", and any other value is returned as it is.
        String output="";
        if(value!=null){
            output = value;
        }
        return output;
    }

    //年月日區隔符號
    public static String convertDateFormat(String input, String concat){
        // Needs at least eight characters in yyyyMMdd order, and anything after the eighth is
        // dropped; concat "/" gives yyyy/MM/dd.
        input = input.substring(0, 4)+concat+input.substring(4, 6)+concat+input.substring(6, 8);
        return input;
    }

    //年月日區隔符號
    public static String convertDateFormat(String input, String concat, boolean dateZero){
        // When dateZero is false, Integer.valueOf drops the leading zeros, so month "03" and day
        // "07" become yyyy/3/7.
        if(dateZero)
            input = input.substring(0, 4)+concat+input.substring(4, 6)+concat+input.substring(6, 8);
        else
            input = input.substring(0, 4)+concat+Integer.valueOf(input.substring(4, 6))+concat+Integer.valueOf(input.substring(6, 8));
        return input;
    }

    //依指定格式轉出日期字串
    public static String getDateTimeStringBySpecificTime(Date targetDate, String specificTime )
    {//targetDate可為任何日期，specificTime為日期的格式
        // A new SimpleDateFormat is made per call, using the default locale and time zone; an
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(specificTime);
        String date=simpleDateFormat.format(targetDate);

        return date;
    }

    //If number space , append zero
    public static String addZero(String number, int space){
        // Left-pads with zeros up to space characters: ("42", 5) gives "00042". Input already at
        // or over space is returned unchanged, not cut.
        String output="";
        space = space - number.length();
        for (int i=1;i<=space;i++){
            output=output+"0";
        }
        output = output+number;
        return output;

    }

    public static String addZero(int number, int space){
        String output="";
        String data = String.valueOf(number);
        space = space - data.length();
        for (int i=1;i<=space;i++){
            output=output+"0";
        }
        output = output+data;
        return output;

    }

    //edit text to thousand string
    public static void setEdtAmtThousandString(final EditText edtAmt)
    {
        // Replaces any focus listener already on the field. Gaining focus strips the commas for
        // editing, and losing focus regroups the digits through getThousandString. Empty text
        // stays empty, and non-numeric text throws NumberFormatException there.
        edtAmt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

        public void onFocusChange(View view, boolean focus)
        {
            String tmpData=null;
            String tmpDataEdit=edtAmt.getText().toString();

            if(focus)
                tmpData=tmpDataEdit.replaceAll(",", "");
            else
                tmpData = getThousandString(tmpDataEdit.replaceAll(",", ""));

            edtAmt.setText(tmpData);

        }
    });
    }

    //解析 XML 檔中 CLAUSE 或 NOTICE 標籤的內容,檔案不存在時回傳空字串
    public static String ebGwDataParseXML(Context context, String fileName, boolean parseClause){
        // Parses the whole file and takes the first child's text of the first CLAUSE and first
        // NOTICE elements. Html.fromHtml then strips markup and decodes entities from the chosen
        // one. Any parse error leaves both as "".
        String xmlCLAUSE="", xmlNOTICE="";
        FileInputStream fis = null;
        try {
            File fp = new File(context.getFilesDir(),fileName);
            if(fp.exists()==true){
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // With DOCTYPE declarations refused, DTDs and external entities are not
                    // processed; if the parser lacks this feature, parsing goes on without it.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception ignored) {
                    // feature not supported by this parser
                }
                DocumentBuilder db = dbf.newDocumentBuilder();

                fis = context.openFileInput(fileName);
                Document doc = db.parse(fis);
                doc.getDocumentElement().normalize();

                NodeList nodeLst_CLAUSE = doc.getElementsByTagName("CLAUSE");
                NodeList nodeLst_NOTICE = doc.getElementsByTagName("NOTICE");

                if(nodeLst_CLAUSE.item(0)!=null && nodeLst_CLAUSE.getLength()!=0){
                    // Only the first child's value is read. An element with no children makes
                    // item(0) null, and the exception, caught below, leaves this value and any
                    // later one as "".
                    xmlCLAUSE = nodeLst_CLAUSE.item(0).getChildNodes().item(0).getNodeValue();
                }
                if(nodeLst_NOTICE.item(0)!=null && nodeLst_NOTICE.getLength()!=0){
                    xmlNOTICE = nodeLst_NOTICE.item(0).getChildNodes().item(0).getNodeValue();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(fis!=null){
                    fis.close();
                    fis = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // toString() keeps only the characters of the styled text that Html.fromHtml returns.
        return parseClause ? Html.fromHtml(xmlCLAUSE).toString() : Html.fromHtml(xmlNOTICE).toString();
    }


    //比較日期與時間的前後順序
    public static int compareTime(String expireTime , String expire2Time ) {

            // Both arguments must be "yyyy-MM-dd HH:mm:ss". On a ParseException the affected
            // calendar keeps the current time, so the comparison is against now. Returns -1, 0 or
            // 1.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar nowCalendar = Calendar.getInstance();
            Calendar expireCalendar = Calendar.getInstance();
            try {
                nowCalendar.setTime(sdf.parse(expireTime));
                expireCalendar.setTime(sdf.parse(expire2Time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int rs = nowCalendar.compareTo(expireCalendar);
            return  rs;

    }

    //原始大小圖片尺寸適當縮放選項
    //以BitmapFactory.Options 指定圖片載入行為參數
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 取圖片的原始尺寸
        final int height = options.outHeight;
        // outHeight and outWidth must already be filled in on options; the result is a power of
        // two.
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Doubles while both halved sides divided by the sample still exceed the request. For
            // 4000x3000 requested at 1000x750, the halves are 2000x1500: at 1 both exceed, at 2
            // 1500/2 = 750 no longer exceeds 750, so it returns 2 and both decoded sides stay at
            // or above the request.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 縮放比例以2的倍數增加，直到縮放後的一半尺寸不大於目標尺寸
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    //TextView 連結字串處理
    public static String formatStringWithUrl(String s) {
        String outString = "";
        // Splits on runs of whitespace, so spacing and newlines collapse, and each piece gains one
        // trailing space. A whole token that parses as a URL becomes an anchor; other tokens are
        // searched for an embedded http, ftp or file link.
        String[] parts = s.split("\\s+");
        for (String item: parts) {
            try {
                // just in case it is a real link
                URL url = new URL(item);
                item = "<a href=\""+url+"\">"+url+"</a> ";
            } catch (MalformedURLException e) {
                item = item+" ";
                // Tokens that already start with href are passed through unchanged.
                if (!item.startsWith("href")) {
                    String regex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
                    Matcher m = Pattern.compile(regex).matcher(item);
                    String url = "";
                    if (m.find()) {
                        url = m.group();
                        if (url.startsWith("(") && url.endsWith(")")) {
                            url = url.substring(1, url.length() - 1);
                        }
                        // replace changes every occurrence of the matched link inside this token,
                        // not just the first.
                        item = item.replace(url, "<a href=\""+url+"\">"+url+"</a>");
                    }
                }
            }
            outString += item;
        }
        return outString;
    }

}
