/*
 * Builds one-line text records of Google Play purchase consumptions, appends them to a local log
 * file, reads such a file back, and uploads a file as a multipart POST to TalsaRen.uploadLogUrl.
 * Each record mixes per-call purchase details with values read from TalsaRen static fields at call
 * time, so those fields must be set first. The helpers are static and keep no shared state. The
 * caller supplies the File to append to, read or upload.
 */
package com.iap.googleinapp.log;

import android.content.Context;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.ExceptionLogger;
import com.talsaren.android.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class PurchaseLogger  {
	 public static PurchaseLogger instance = null;

	public PurchaseLogger(Context context){ }

	/**
	 * 单例模式+懒汉式，获取PurchaseLogger 对象
	 * @param context
	 * @return
     */
	public static synchronized PurchaseLogger getInstance(Context context){
		 // The method is synchronized, so two threads cannot both see null here and each create an
		 // instance.
		 if(instance==null){
			 instance=new PurchaseLogger(context);
		 }
		return instance;
	 }

	/**
	 * 得到今天的日期 格式为:年月日（不补零）
	 * @return
	 */
	public static String getDate(){
        // Fields are not zero-padded, so month 3 and day 7 append as "37" after the year, and the
        // result is 6 to 8 digits long.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH) ;
       // The leading empty string makes this string concatenation; without it, year + month + day
       // would be summed as integers.
       return year+""+month+day;
	}
	/**
	 * 获取log 文件的名字
	 * @return
	 */
	public static StringBuilder getLogFileName(Context context){
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH) ;
		StringBuilder sboff=new StringBuilder();
		// Same unpadded date as getDate, giving a name shaped like "<date>_<productId>_.log"; a
		// null productId is appended as the text "null".
		sboff.append(year).append(month).append(day);
		StringBuilder fileNameBuillder = new StringBuilder();
		fileNameBuillder.append(sboff.toString())
				.append("_")
				.append(TalsaRen.productId)
				.append("_")
				.append(".log");
		return fileNameBuillder;
	}

	/**
	 * 构造要记录的日志条目
	 * @param context
	 * @param pay_ext    支付的透传单号 例如订单号
	 * @param pay_amount
	 * @param pay_currency
	 * @param sever_id
	 * @param item
	 * @param packageName
	 * @param orderId
	 * @param token
     * @return
     */
	public static String buildLogEntry(Context context,
			String pay_ext, String pay_amount, String pay_currency,String sever_id,
			String item, String packageName, String orderId, String token) {
		 // Unlike the two methods above, this uses the default-locale calendar; fields are
		 // unpadded, so hour 9 and minute 5 print as "9时5分".
		 Calendar now = Calendar.getInstance();
	     int year = now.get(Calendar.YEAR);
	     int month = now.get(Calendar.MONTH) + 1;
	     int date = now.get(Calendar.DATE);
	     int hour = now.get(Calendar.HOUR_OF_DAY);
	     int minute = now.get(Calendar.MINUTE);
	     int second = now.get(Calendar.SECOND);

		StringBuilder sb = new StringBuilder();
		 sb.append(year).append("年")
				 .append(month).append("月")
				 .append(date).append("日")
				 .append(hour).append("时")
				 .append(minute).append("分")
				 .append(second).append("秒");

		LogUtil.log("uploadFile", "存入文件时间：" + sb);

		StringBuilder builder = new StringBuilder();

		// Fields are joined by " ; " and the record ends with a newline, so each appended entry is
		// one line; null arguments are written as "null".
		builder.append("googleplayconsume:").append(sb).append("  ")
				.append("product_id:").append(TalsaRen.productId).append(" ; ")
				.append("union_id:").append(TalsaRen.unionId).append(" ; ")
				.append("child_union_id:").append(TalsaRen.childUnionId).append(" ; ")
				.append("game_code:").append(TalsaRen.gameCode).append(" ; ")
				.append("v:").append("Android2.0.2").append(" ; ")
				.append("sign:").append(TalsaRen.userSign).append(" ; ")
				.append("cid：").append(13).append(" ; ")
				.append("pay_ext：").append(pay_ext).append(" ; ")
				.append("pay_amount:").append(pay_amount).append(" ; ")
				.append("pay_currency:").append(pay_currency).append(" ; ")
				.append("server_id:").append(sever_id).append(" ; ")
				.append("item:").append(item).append(" ; ")
				.append("package_name:").append(packageName).append(" ; ")
				.append("orderId:").append(orderId).append(" ; ")
				.append("token:").append(token).append(" ; ")
				.append("\n");//换行
		 return builder.toString();
	 }

	/**
	 * 追加内容到文件末尾
	 * @param context
	 * @param toAppend
	 */

	public static boolean appendToFile(Context context,String toAppend,File file)   {
		boolean isSuccess = true;
		FileOutputStream fout =null;
		try{
			 // The true flag opens in append mode, keeping earlier records and creating the file
			 // if absent; any exception makes the method return false.
			 fout =  new FileOutputStream(file, true);
			byte[] bytes = toAppend.getBytes();
			fout.write(bytes);
			fout.close();
		} catch(Exception e){
			ExceptionLogger.logException(e);
			isSuccess=false;
		}

		return isSuccess;
	}

	/**
	 * readFile 从文件中读取内容
	 * @param context
	 * @return
     */
	public static String readFile(Context context,File file)   {
		String res = "";
		FileInputStream fin = null;
		try{
			// The whole file is read into memory in 1 KB chunks and decoded with the platform
			// default charset; on any failure the empty string is returned, the same as for an
			// empty file.
			fin = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = -1;
			while((length = fin.read(buffer))!=-1){
				baos.write(buffer, 0, length);
			}
			byte[] bytes2 = baos.toByteArray();
			res = new String(bytes2);
		}
		catch(Exception e){
			ExceptionLogger.logException(e);
		}
		return res;
	}


	/**
	 * 发送通知给后台请求地址，上传文件
	 * @param context
	 * @param file
     * @return
     */
	 public static String uploadFile(Context context,File file) {
        String result = null;
		 // The multipart body is split on this marker, so it must not occur inside the uploaded
		 // file's bytes.
		 String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
		 final String PREFIX = "--" ;
		 final String LINE_END = "\r\n";
		 final String CONTENT_TYPE = "multipart/form-data"; //内容类型
        LogUtil.log("uploadFile","sendFile begin");
        try {
            //create connection
            URL url = new URL(TalsaRen.uploadLogUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // Both timeouts are 100000 ms, i.e. 100 seconds each.
            connection.setReadTimeout(100000);
            connection.setConnectTimeout(100000);
            connection.setDoInput(true); // 允许输入流
            connection.setDoOutput(true); // 允许输出流
            connection.setUseCaches(false); // 不允许使用缓存
            connection.setRequestMethod("POST"); // 请求方式

			connection.setRequestProperty("Charset", "utf-8"); // 设置编码
            connection.setRequestProperty("connection", "keep-alive");
			connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);


			DataOutputStream outputStream;
            //send file
            if(file!=null) {
                // Part header: "--" plus boundary, the disposition naming form field
                // purchase_log_file and the file's own name, a content type, then a blank line
                // before the raw bytes.
                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);

                // name是请求的参数名,这是键值队的形式，file是参数值，filename是 上传到服务器的文件名
                sb.append("Content-Disposition: form-data; name=\"purchase_log_file\"; " + "filename=\""+file.getName()+"\"").append(LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=utf-8").append(LINE_END);
                sb.append(LINE_END);

                outputStream = new DataOutputStream(connection.getOutputStream());

				//字节流方式写入
				byte[] data = sb.toString().getBytes();
				//写入内容长度为 data 的长度
				outputStream.write(data);

                InputStream is = new FileInputStream(file);
                byte[] buffer = new byte[1024]; // 1k
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                is.close();
                // CRLF ends the file bytes, then "--boundary--" plus CRLF closes the multipart
                // body.
                outputStream.write(LINE_END.getBytes());

				//请求的结束标志
               String end_data = PREFIX + BOUNDARY + PREFIX + LINE_END;
               byte[] end_data2 = end_data.getBytes();
               //写上结束标志
               outputStream.write(end_data2);

				outputStream.flush();
            }else{
				LogUtil.log("uploadFile","file is NULL");
				// A null file returns null before any body is written.
				return null;
			}

            //get response
			int response_code = connection.getResponseCode();
			Log.e("uploadFile", "response code:" + response_code);
            if(response_code== HttpURLConnection.HTTP_OK) {
                Log.e("uploadFile", "request success");
                InputStream input = connection.getInputStream();
                StringBuffer sb1= new StringBuffer();
                int ss ;
                // Only an HTTP 200 reply fills result; any other code or an exception leaves it
                // null.
                while((ss=input.read())!=-1) {
                    sb1.append((char)ss);
                }
                result = sb1.toString();
				Log.e("uploadFile", "result : "+ result);
            }
            else{
				Log.e("uploadFile", "request error");
            }
        }catch (Exception e) {
        	 ExceptionLogger.logException(e);
        }        
        return result;
	}
	
}
