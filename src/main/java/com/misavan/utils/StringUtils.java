package com.misavan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for strings, dates, amounts, masking and validation; every SimpleDateFormat is
 * created per call, so the helpers can be used from any thread.
 */
public class StringUtils {
	/**
	 * Inserts addText padded by one space on each side at index num; num must be within
	 * 0..line.length() or substring throws, and a null line throws.
	 */
	public static String appendString(String line, CharSequence addText, int num){
		String beginText = line.substring(0,num);
		String endText = line.substring(num,line.length());
		return beginText + " " + addText + " " + endText;
	}
	
	/**
	 * @方法名称：转换成MD5
	 * @功能描述：转换成MD5
	 * @return
	 */
	public static String string2MD5(String str) {
		// Stays empty if MD5 is unavailable, so callers get "" rather than an exception.
		String md5Str = "";
		try {
			// 获取加密对象
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// 输出字符串
			messageDigest.update(str.getBytes());
			// 得到密文，密文是二进制，存放在byte中，不方便阅读
			byte[] bs = messageDigest.digest();
			StringBuffer stringBuffer = new StringBuffer("");
			// 将二进制转换成16进制数
			for (int i = 0; i < bs.length; i++) {
				// Bytes are signed in Java; adding 256 maps -1..-128 to 255..128 so toHexString
				// gives two digits, not "ffffffff".
				int a = bs[i];
				if (a < 0) {
					a += 256;
				}
				// Pads to two hex digits so the result is always 32 characters, e.g. byte 0x0a
				// becomes "0a".
				if (a < 16) {
					// 把一位转换成两位
					stringBuffer.append("0");
				}
				stringBuffer.append(Integer.toHexString(a));
			}
			// 得到密文
			md5Str = stringBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5Str;
	}


	/**
	 * 判断字符串为空
	 * @param string
	 * @return 判空
	 */
	public static boolean isEmpty(String string) {
		// Whitespace-only strings count as empty; null is passed straight to TextUtils, which
		// treats it as empty.
		return TextUtils.isEmpty(null != string ? string.trim() : string);
	}

	/**
	 * 判断字符串是否有内容
	 * @param string
	 * @return  判是否赋值
	 */
	public static boolean isNoEmpty(String string) {
		return !isEmpty(string);
	}
	
	
	/**
	 * @功能描述: 获取当前时间戳,单位是毫秒
	 * @return
	 */
	public static long getCurrentTimeStamp() {
		return System.currentTimeMillis();
	}
	
	/**
	 * @功能描述: 将秒数转成:时:分:秒 xx:xx:xx的形式
	 * @return
	 */
	public static String getTimeFromSecond(long second) {
		// Days are folded back into hours, so 90061 seconds gives "25:01:01" rather than wrapping
		// at 24.
		long day = second / (24 * 60 * 60);// 天
		long hour = (second - (day * 24 * 60 * 60)) / (60 * 60);// 小时
		long minute = (second - (day * 24 * 60 * 60) - (hour * 60 * 60)) / 60;// 分钟
		long secd = (second - (day * 24 * 60 * 60) - (hour * 60 * 60) - (minute * 60)) / 1;

		if (day > 0) {
			hour += (day * 24);
		}

		String hourStr = hour < 10 ? "0" + hour : hour + "";
		String minuteStr = minute < 10 ? "0" + minute : minute + "";
		String secdStr = secd < 10 ? "0" + secd : secd + "";
		return hourStr + ":" + minuteStr + ":" + secdStr;
	}	
	
	/**
	 * @功能描述: 将毫秒转成年/月/日 形式
	 * @return
	 */
	public static String getDateFromMileSecond1(long milesecond) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date(milesecond);
		return sdf.format(date);
	}
	public static String getLongToStr1(long milesecond) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		Date date = new Date(milesecond);
		return sdf.format(date);
	}
	public static String getLongToDayStr(long milesecond) {
		// Whole days only, truncated; anything under one day, zero or negative returns "".
		int date = (int) (milesecond / (24 * 3600 * 1000)) ;
		return date > 0 ? String.valueOf(date) : "";
	}
	
	public static long dayToEndDay(long milesecond) {
		 Calendar cal = Calendar.getInstance();
		 cal.setTimeInMillis(milesecond);
		 // Keeps the millisecond field from the input, so the result is 23:59:59 plus those
		 // leftover milliseconds.
		 cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23,59,59);//设置为当天的最后一秒
		 return cal.getTimeInMillis();
	}

	public static String getLongToStr2(long milesecond) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(milesecond);
		return sdf.format(date);
	}

    public static String getDateFromMileSecond(long milesecond) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = new Date(milesecond);
        return sdf.format(date);
    }

    public static String getDate(long milesecond) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(milesecond);
        return sdf.format(date);
    }

    public static String getTimeFromMileSecond(long milesecond) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = new Date(milesecond);
        return sdf.format(date);
    }

    public static String getYearMonthDay(long milesecond) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(milesecond);
        return sdf.format(date);
    }

    public static String getMonthDay(long milesecond){
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		Date date = new Date(milesecond);
		return sdf.format(date);
	}


    public static String getYearMonthDay2(long milesecond) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(milesecond);
        return sdf.format(date);
    }
	
	/**
	 * @功能描述:  将毫秒转成 时:分 形式
	 * @return
	 */
	public static String getHourSecond(long milesecond) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date date = new Date(milesecond);
		return sdf.format(date);
	}	
	
	
	/**
	 * 获取毫秒对应的日
	 * @param milesecond
	 * @return
	 */
	public static String getDayFromMileSecond(long milesecond) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		Date date = new Date(milesecond);
		return sdf.format(date);
	}	
	/**
	 * @功能描述: 获取当前日期 年.月.日
	 * @return
	 */
	public static String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		Date date = new Date();
		return sdf.format(date);
	}
	
	
	/**
	 * @功能描述: 获取当前 年
	 * @return
	 */
	public static String getCurrentYear() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		Date date = new Date();
		return sdf.format(date);
	}	
	

	
	
	/**
	 * @功能描述: 获取当前 月
	 * @return
	 */
	public static String getCurrentMonth() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		Date date = new Date();
		return sdf.format(date);
	}		
	
	
	
	/**
	 * @功能描述: 获取当前 日
	 * @return
	 */
	public static String getCurrentDay() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		Date date = new Date();
		return sdf.format(date);
	}	
	

	
	/**
	 * @功能描述: 根据当前日期生成图片名称, 
	 * @return
	 */
	public static String getImageNameFromDate() {
		String ImageName = null;
		SimpleDateFormat dateFormat;
		Date date;

		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		date = new Date();

		// Seconds-resolution timestamp plus a 6-digit random number whose first digit is never 0,
		// giving 20 characters.
		ImageName = dateFormat.format(date)+random(6);
		return ImageName;
	}
	/**
	 * @功能描述: 获得指定月份1号是周几
	 * @return
	 */
	public static String getFirstMonthDay(int year,int month){
		// Calendar starts at now, so fields not set here keep current values; DAY_OF_MONTH is
		// forced to 1 before reading the weekday.
		Calendar c = Calendar.getInstance();//获得日历对象
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month-1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Returns Calendar's numbering, 1 = Sunday through 7 = Saturday, as a string.
		String week = String.valueOf(c.get(Calendar.DAY_OF_WEEK));//取出周几
		return week;
	}

	/**
	 * @功能描述: 获得指定月份有多少天
	 * @return
	 */
	public static int getMonthAllDay(int year,int month){
		// month is 1-based here and converted to Calendar's 0-based month. The day is set to the
		// 1st first, so today's day of month can't roll a shorter month into the next.
		Calendar c = Calendar.getInstance();//获得日历对象
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month-1);
		int allDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);//取出当前月份天数
		return allDay;
	}

    /**
     * @功能描述: 获得指定日期的毫秒戳
     * @return
     */
    public static long getDayTimestamp(int year,int month,int day){
        Calendar c = Calendar.getInstance();//获得日历对象
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month-1);
        c.set(Calendar.DAY_OF_MONTH, day);
        // Time of day is left as the current clock time, not midnight.
        long timestamp = c.getTimeInMillis();
        return timestamp;
    }

	
	
	/**
	 * 功能描述: 转成float
	 * @param value
	 * @return
	 */
	public static float stringToFloat(String value){
		String tempValue = stringNoNull(value);
		if ("".equals(tempValue)) {
			return 0;
		}
		// Accepts only digits with at most one dot, so a sign, exponent, spaces, "." or "1..2"
		// return 0.
		Pattern p = Pattern.compile("\\d+\\.?\\d*|\\.\\d+");
		Matcher m = p.matcher(tempValue);
		if (m.matches()) {
			float floatValue = Float.parseFloat(tempValue);
			return floatValue;
		}
		return 0;
	}
	
	
	/**
	 * 功能描述: 转成double
	 * @param value
	 * @return
	 */
	public static double stringToDouble(String value){
		String tempValue = stringNoNull(value);
		if ("".equals(tempValue)) {
			return 0;
		}
		// Same pattern as stringToFloat: negatives, "." and "1..2" give 0.
		Pattern p = Pattern.compile("\\d+\\.?\\d*|\\.\\d+");
		Matcher m = p.matcher(tempValue);
		if (m.matches()) {
			double doubleValue = Double.parseDouble(tempValue);
			return doubleValue;
		}
		return 0;
	}
	
	/**
	 * 功能描述: 判断数字，保留两位小数
	 * @param value
	 * @return
	 */
	public static String stringToDoubleStr(String value){
		// String.format uses the default locale, so the decimal separator may be a comma, e.g.
		// "3,14".
		return String.format("%.2f",stringToDouble(value));
	}
	
	/**
	 * 功能描述: 保留两位小数
	 * @param value
	 * @return
	 */
	public static String stringToFloatStr(String value){
		return String.format("%.2f",stringToFloat(value));
	}
	
	/**
	 * 功能描述: 转成double 保留6位小数
	 * @param value
	 * @return
	 */
	public static double stringToLatlngStr(String value){
		// Rounds to six places by formatting and reparsing; the format is pinned to Locale.US, so a
		// comma-decimal device locale still gives the dot that the reparse expects.
		return stringToDouble(String.format(Locale.US,"%.6f",stringToDouble(value)));
	}
	
	
	
	public static String stringNoNull(String str) {
		// The literal text "null", as some servers send it, is treated like a missing value.
		if (TextUtils.isEmpty(str) || "null".equals(str)) {
			return "";
		}
		return str;
	}
	
	
	/**
	 * 判断sim卡状态
	 * @param context
	 * @return
	 */
	public static boolean isSIMReady(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = mTelephonyManager.getSimState();
		return simState == TelephonyManager.SIM_STATE_READY;
	}
	
	/**
	 * 初始化订单号
	 * @return
	 */
	public static String initOrder(){
		// 20 characters from getImageNameFromDate plus 4 random digits gives a 24-character
		// number; uniqueness rests on time plus randomness only.
		String out_trade_no = StringUtils.getImageNameFromDate()+random(4);
		return out_trade_no;
	}
	
	/**
	 * 获取随机数
	 * @param num
	 * @return
	 */	
	public static int random(int num) {
		StringBuffer sb = new StringBuffer();
		// The first digit is 1..9 so the value keeps num digits after parseInt; num above 9
		// overflows int and throws NumberFormatException.
		sb.append((int)(1+Math.random()*(10-1)));
		for (int i = 0; i < num-1; i++) {
			sb.append((int)(Math.random()*10));
		}
		int result = Integer.parseInt(sb.toString());
		return result;
	}
	
	
	public static boolean isEmptyOrNull(String str)
	{
		return StringUtils.isEmpty(StringUtils.stringNoNull(str));
	}
	
	/**
	 * 将long转String
	 * @param timestamp
	 * @param type
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String longToString(long timestamp,String type){
		try {
			Date date = new Date(timestamp);
			SimpleDateFormat format = new SimpleDateFormat(type);
			return format.format(date);
		}catch (Exception e){
			return null;
		}
	}
	//yyyy-MM-dd HH:mm:ss
	public static Date StringToDate(String generateTime) {
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Null, "" and the text "null" return null without parsing; toString() on a String returns
		// itself.
		if (null != generateTime && generateTime.toString().length() != 0 && !"null".equals(generateTime.toString())) {
			try {
				Date date = dateFormater.parse(generateTime);
				return date;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

    //yyyy-MM-dd HH:mm
    public static String StringToDateMin(long milesecond) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(milesecond);
        return dateFormater.format(date);
    }

    public static Date StringToDate(String generateTime, String formate) {
		SimpleDateFormat dateFormater = new SimpleDateFormat(formate);
		if (null != generateTime && generateTime.toString().length() != 0 && !"null".equals(generateTime.toString())) {
			try {
				Date date = dateFormater.parse(generateTime);
				return date;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 获取手续费,空则为0
	 * @param value
	 * @return
	 */
	public static String getFeeNotEmpty(String value){
		if("".equals(stringNoNull(value))){
			return "0";
		}
		return stringNoNull(value);
	}

	
	/**
	 * 检验手机格式是否正确
	 * 
	 * @param str
	 * @return
	 */
	public static boolean checkCellPhone(String str) {
		// Any 11 digits starting with 1; isPhone is stricter about the second digit.
		String regex = "^[1][\\d]{10}";
		return startCheck(regex, str);
	}

	/**
	 * @param regex
	 *            正则表达式字符串
	 * @param str
	 *            要匹配的字符串
	 * @return 如果str 整体符合 regex的正则表达式格式,返回true, 否则返回 false;
	 */
	public static boolean startCheck(String regex, String str) {
		// matches() requires the whole string to match, so ^ and $ in patterns are redundant; a
		// null str throws.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 
	 * 是否是数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumber(String str) {
		String regex = "^[0-9]+(\\.[0-9]*)?$";
		return startCheck(regex, str);
	}

	public static final String phone_pattern = "^1[3-9][0-9]{9}$";
	/**
	 * 检查是否是手机号
	 * 
	 * @param input
	 *            手机号
	 */
	public static boolean isPhone(final String input) {
		if (isEmpty(input)) {
			return false;
		}
		return startCheck(phone_pattern, input);
	}
	
	
	/**
	 * 检查是否是身份证号
	 * @param input
	 * @return
	 */
	public static boolean isCard(String input){
		// Lowercasing lets a trailing "X" check digit pass; a null input throws
		// NullPointerException.
		String tmpInput = input.toLowerCase();
		if(tmpInput.matches("[0-9]{17}x")||tmpInput.matches("[0-9]{15}")||tmpInput.matches("[0-9]{18}")){
			return true;
		}
		return false;
	}

	public static final String emial_pattern = "^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$";

	/**
	 * 邮箱验证
	 * 
	 * @param input
	 * @return
	 */
	public static boolean checkEmail(String input) {
		if (isEmpty(input)) {
			return false;
		}
		return startCheck(emial_pattern, input);
	}
	
	
	/**
	 * 保留前3位,隐藏第3到第6位
	 * @param hash
	 * @return
	 */
	public static String hiddenSomeChar(String hash){
		return hiddenSomeChar(hash,3,6);
	}
	
	/**
	 * 保留前3位,隐藏第3到第6位,可选隐藏符
	 * @param hash
	 * @return
	 */
	public static String hiddenSomeChar(String hash,String hideChar){
		return hiddenSomeChar(hash,3,6,hideChar);
	}

	/**
	 * 隐藏
	 * @param hash 数据字符串
	 * @param begin 隐藏处开始位置
	 * @param end   隐藏处结束位置
	 * @return
	 */
	public static String hiddenSomeChar(String hash,int begin,int end)
	{
		return hiddenSomeChar(hash,begin,end,"*");
	}

		/**
         * 隐藏
		 * @param hash 数据字符串
		 * @param begin 隐藏处开始位置
		 * @param end   隐藏处结束位置
		 * @param hideChar 要隐藏的字符串
		 * @return
		 */
    public static String hiddenSomeChar(String hash,int begin,int end,String hideChar)
    {
    	if (StringUtils.isEmpty(hash)) return "";
		// Strings no longer than begin come back as three hide marks, hiding their full length.
		if (hash.length()<=begin)
		{
			return hideChar+hideChar+hideChar;
		}
        StringBuilder sb = new StringBuilder();
        sb.append(hash.substring(0,begin));
        // Inclusive range, so the defaults 3 and 6 hide four characters: "13812345678" becomes
        // "138****5678".
        for (int i=begin; i<=end; i++)
        {
        	sb.append(hideChar);
        }
        // When the string ends inside the hidden range, the mark count still covers the whole
        // range, so short values don't reveal their length.
        if (hash.length()<(end+1))return sb.toString();
        String result =  sb.append(hash.substring(end+1,hash.length())).toString();
        return result;
    }
    

    /**
     * 显示前后n个字符 根据传输参数 是否显示尾部
     * @param hash	需要处理的字符串
     * @param startLen	前部字符保留长度
     * @param tail		尾部字符保留长度
     * @param showEnd 	是否显示尾部
     * @return
     */
    public static String showSomeChar(String hash,int startLen,int tail, boolean showEnd)
    {
    	if (StringUtils.isEmptyOrNull(hash))return "";
    	int maxLen = startLen+tail;
		if (hash.length()<=maxLen)
		{
			return "***";
		}
        StringBuilder sb = new StringBuilder();
        sb.append(hash.substring(0, startLen));
        sb.append("****");
        if(showEnd && hash.length()>tail*2)
        {
        	sb.append(hash.substring(hash.length()-tail, hash.length()));
        }
        return sb.toString();
    }
    
    public static String showSomeCharAddress(String hash)
    {
    	if(StringUtils.isEmptyOrNull(hash)) return "";
    	final int startLen = 4;
    	final int tail = 4;
    	final String wallStr = "******";
    	if(hash.length() <= startLen+tail)
    	{
    		return "***";
    	}
    	// Keeps the first and last four characters; eight or fewer give "***" so nothing is
    	// exposed.
    	return hash.substring(0, startLen) + wallStr + hash.substring(hash.length()-tail, hash.length());
    }
    
    /**
     * 秒数 转时间格式
     * @param time
     * @return
     */
    public static String ssToString(int time){
    	
  	    StringBuffer body = new StringBuffer();
  	    // Hours show only when non-zero, without padding: 3725 gives "1:02:05", 125 gives "02:05".
  	    int h = time / 60/60;
  	    int m = time%3600/60;
  	    int s = time % 60;
  	    if(h > 0){
  	      body.append(h + ":");
  	    }
  	    body.append(addZero(m) + ":");
  	    body.append(addZero(s));
  	    return body.toString();
  	}
    
    /**
     * s时分秒
     * @param time
     * @return
     */
  	public static String addZero(int time){
  	    if(time < 10){
  	      return "0"+ time;
  	    }
  	    return "" + time;
  	}
  	
  	/**
  	 * 保存json
  	 * @param json
  	 * @param dirPath
  	 * @param fileName
  	 * @return
  	 */
	public static boolean writeJson(String json,String dirPath, String fileName) {
		boolean success = false;
		FileOutputStream fos = null;
		OutputStreamWriter writer;
		try {
			File file = new File(dirPath, fileName);
			// A bare file name has a null parent and throws here; the catch then reports failure.
			if (!(file.getParentFile()).exists()) {
				file.getParentFile().mkdirs();
			}
			if (file.exists()) {
				// Delete and recreate means a failed write leaves no old copy behind.
				file.delete();// 删除旧的文件
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			writer = new OutputStreamWriter(fos, "UTF-8");
			writer.write(json);
			writer.flush();
			// The writer is closed here on success; after an exception finally closes the stream.
			writer.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	public static Date longToDate(long date,String format){
		// Formats in GMT+8, the zone stringToDate parses in, so the round trip is exact in any
		// device zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return stringToDate(sdf.format(new Date(date)),format);
	}

	public static String dateToString(Date date,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static Date stringToDate(String date, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Parsing is pinned to GMT+8 regardless of device zone; a parse failure returns null after
		// logging.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		Date dDate = null;
		try {
			dDate = sdf.parse(date);
		} catch (ParseException e) {
			LogUtils.e(e.toString());
		}
		return dDate;
	}

	/*
	 *判断是否为同一天
	 */
	public static boolean inSameDay(Date date1, Date date2) {
		if (date2==null)return false;
		// Days are compared in GMT+8, without changing the JVM-wide default zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		// A null date1 throws; only date2 is checked.
		calendar.setTime(date1);
		int year1 = calendar.get(Calendar.YEAR);
		int day1 = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTime(date2);
		int year2 = calendar.get(Calendar.YEAR);
		int day2 = calendar.get(Calendar.DAY_OF_YEAR);
		return year1 == year2 && day1 == day2;
	}

	/**
	 * 钱包金额相加
	 * @param str
	 * @param str2
	 * @return
	 */
	public static String addWallet(String str, String str2, boolean isRound){
		// Inputs must be plain numeric strings; null, "" or "null" throw NumberFormatException or
		// NullPointerException.
		BigDecimal bigDecimal = new BigDecimal(str);
		BigDecimal bigDecimal2 = new BigDecimal(str2);
		BigDecimal add =bigDecimal.add(bigDecimal2);
		if (!isRound){
			return add.toPlainString();
		}
		return decimalToString(add);
	}

	/**
	 * 钱包金额相减
	 * @param str
	 * @param str2
	 * @return
	 */
	public static String subtractWallet(String str, String str2, boolean isRound){
		BigDecimal bigDecimal = new BigDecimal(str);
		BigDecimal bigDecimal2 = new BigDecimal(str2);
		BigDecimal subtract =bigDecimal.subtract(bigDecimal2);
		if (!isRound){
			return subtract.toPlainString();
		}
		return decimalToString(subtract);
	}
	public static double addDouble(double value, double value2){
		// Double.toString gives the shortest decimal form, so 0.1 + 0.2 yields exactly 0.3 rather
		// than binary noise.
		BigDecimal bigDecimal = new BigDecimal(Double.toString(value));
		BigDecimal bigDecimal2 = new BigDecimal(Double.toString(value2));
		BigDecimal add =bigDecimal.add(bigDecimal2);
		return add.doubleValue();
	}

	/**
	 * String相加得到BigDecimal
	 * @param str
	 * @param str2
	 * @return
	 */
	public static BigDecimal addBigDecimalFromStr(String str, String str2){
		BigDecimal bigDecimal = new BigDecimal(str);
		BigDecimal bigDecimal2 = new BigDecimal(str2);
		return bigDecimal.add(bigDecimal2);
	}

	/**
	 * BigDecimal转为String
	 * @param bigDecimal
	 * @return
	 */
	public static String decimalToString(BigDecimal bigDecimal){
		// Truncates to six places, never rounds up, e.g. 1.2345678 gives "1.234567"; after
		// stripTrailingZeros a zero rarely reads "0.000000", so the literal check seldom fires.
		String s =bigDecimal.setScale(6, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
		if (s.equalsIgnoreCase("0.000000")) return "0";
		return s;
	}
	public static String decimalToString2(BigDecimal bigDecimal){
		String s =bigDecimal.setScale(2, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
		if (s.equalsIgnoreCase("0.00")) return "0";
		return s;
	}

	/**
	 * 处理金额的0
	 * @param bigDecimal
	 * @return
	 */
	public static String decimalKillZero(BigDecimal bigDecimal){
		// compareTo treats 0.00 as zero; stripTrailingZeros on zero can keep a scale on some
		// runtimes, hence the early return.
		if (bigDecimal.compareTo(new BigDecimal("0"))==0) return "0";
		return bigDecimal.stripTrailingZeros().toPlainString();
	}

	/**
	 * 处理金额的0
	 * @param number
	 * @return
	 */
	public static String killZero(double number){
		// The int cast saturates outside the int range, so large whole numbers fall through to
		// doubleFormat.
		int result = (int) number;
		if (number==result){
			return String.valueOf(result);
		}
		return doubleFormat(number);
	}

	public static String substringReplace(String str, String replace, int maxLength){
		if (isEmptyOrNull(str)){
			return "";
		}
		if (str.length()>maxLength){
			StringBuilder builder = new StringBuilder();
			// Always three copies of replace after truncation, e.g. "..." for replace ".".
			for (int i = 0; i <3 ; i++) {
				builder.append(replace);
			}
			str = str.substring(0,maxLength)+builder.toString();
		}
		return str;
	}

	/**
	 * Only one character is tested, and matches() needs the whole string, so this works as a
	 * single-character check.
	 */
	private static final String NUM_OR_LET = "^[0-9A-Za-z]";
	public static boolean isNumOrLet(char c) {
		return startCheck(NUM_OR_LET, String.valueOf(c));
	}

	/**
	 * 返回链接地址
	 * @param urlString
	 * @return
	 */
	public static String getCompleteUrl(String urlString) {
		try {
			// Returns the URL with the whitespace that follows it, or up to the end of the text; no
			// match makes group() throw, which becomes "".
			Pattern pa = Pattern.compile("((http|ftp|https)://)+.*?(\\s+|$)", Pattern.CASE_INSENSITIVE);
			Matcher ar = pa.matcher(urlString);
			ar.find();
			return ar.group();
		} catch (Exception e){
			return "";
		}
	}

	/**
	 * 获取小数位数
	 * @param filterAmount
	 * @return
	 */
	public static int getDecimalPlaces(double filterAmount) {
		return getDecimalPlaces(BigDecimal.valueOf(filterAmount));
	}

	/**
	 * 获取小数位数
	 * @param filterAmount
	 * @return
	 */
	public static int getDecimalPlaces(BigDecimal filterAmount) {
		// A whole number strips to a scale of 0 or less, e.g. "100" to 1E+2, and has 0 places.
		int showLength = Math.max(0, filterAmount.stripTrailingZeros().scale());
		return showLength;
	}

	/**
	 * 获取小数位数
	 * @param filterAmount
	 * @return
	 */
	public static int getDecimalPlacesByString(String filterAmount) {
		BigDecimal bigDecimal = new BigDecimal("0");
		// Null and "null" count as zero; "" still throws NumberFormatException.
		if (filterAmount!=null&&!filterAmount.equals("null")){
			bigDecimal = new BigDecimal(filterAmount);
		}
		return getDecimalPlaces(bigDecimal);
	}

	public static String doubleFormat(double input){
		// Default-locale NumberFormat may use a comma separator; grouping is off and at most six
		// fraction digits are shown.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(6);
		String format = nf.format(input);
		return format;
	}

	/**
	 * 四舍五入
	 * @param number
	 * @param scale
	 * @return
	 */
	public static double scale(double number, int scale){
		// Uses the decimal text of the double so 2.675 rounds to 2.68; new BigDecimal(double)
		// would give 2.67.
		BigDecimal bigDecimal = new BigDecimal(Double.toString(number));
		return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 隐藏字符串
	 * @param url
	 * @return
	 */
	public static String hiddenAddress(String url) {
		// Keeps eight characters at each end; shorter strings and null come back unchanged.
		if (!TextUtils.isEmpty(url) && url.length()>=16){
			return url.substring(0, 8)+"******" + url.substring(url.length() -8);
		}
		return url;
	}

	/**
	 * 获取域名
	 * @param url
	 * @return
	 */
	public static String getHost(String url) {
		String host = "";
		try {
			URL sourceUrl = new URL(url);

			String tempUrl = url.replace("http://","").replace("https://","");
			if (tempUrl.contains("/")){
				tempUrl= tempUrl.substring(0,tempUrl.indexOf('/'));
			}
			host = sourceUrl.getProtocol() + "://" + tempUrl;
		} catch (MalformedURLException e) {
		}
		return host;
	}

	public static String formatNewsNum(int num){
		if (num<=0){
			return "";
		}else if (num>99){
			return "99+";
		}
		return String.valueOf(num);
	}

	/**
	 * 获得相减金额保留两位小数
	 */
	public static double leftTwoNum(double balance){
		// Uses the decimal text of the double, so 0.29 stays 0.29 instead of truncating to 0.28.
		BigDecimal  bd =new BigDecimal(Double.toString(balance));
		return bd.setScale(2,BigDecimal.ROUND_DOWN).doubleValue();
	}

	/**
	 * 将秒数格式化为 分:秒
	 * @param seconds
	 * @return
	 */
	public static String timerInMin(int seconds){
		//格式化显示
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		// UTC formatting keeps the device offset out of a duration; minutes wrap at 60, so 3661
		// seconds shows "01:01".
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
		String showretr = formatter.format(new Date(seconds*1000L));
		return showretr;
	}

	/**
	 * 将秒数格式化为 时:分:秒
	 * @param seconds
	 * @return
	 */
	public static String timerInHor(int seconds){
		//格式化显示
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
		// Hours wrap at 24, so 90000 seconds shows "01:00:00".
		String showretr = formatter.format(new Date(seconds*1000L));
		return showretr;
	}

	/**
	 * 将long转String
	 * @param timestamp
	 * @return
	 */
	public static String getOtcDate(long timestamp){
		Date date = new Date(timestamp);
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		return format.format(date);
	}

	public static String addLanguage(String url) {
		String languageCode = LocalDataProvider.getInstance().getLanguageCode();
		// A null url falls to the else branch and becomes "null?language=…".
		if (null != url && url.contains("?")){
			url += "&language=" + languageCode;
		}else {
			url += "?language=" + languageCode;
		}
		return url;
	}






}
