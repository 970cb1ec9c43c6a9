/*
 * Holds the app's shared static state: server address and endpoint strings, the book list listD
 * that screens index by book position, the download entries listP, and the status codes carried in
 * the what extra of C.AudioBorad broadcasts.
 */
package com.symeza.fairytales;

import android.content.SharedPreferences;

import com.symeza.fairytales.entity.Details;
import com.symeza.fairytales.entity.PosNumber;
import com.symeza.fairytales.load.Loading;

import java.util.ArrayList;
import java.util.List;

public class C {
	public static String SERV_ADDR="http://tales.example:8010/bookmng/m/";
	public static String Mp3_ADDR="http://tales.example:8010/resource/";
	public static String URL_BOOK_INFO="book/list";
	public static String URL_GET_FILE="book/getFile";
	public static String URL_GET_IMAGE="book/getImage";
	public static String URL_GET_AUDIO="book/getAudio";
	public static String updateURL= "http://tales.example:8010/bookmng/m/book/versionCheck?os=android";
	public static String url="http://tales.example:8010/bookmng/m/book/list?s=1&c=100&bkCat=bk_category_02";
	public static Loading load;
	public static SharedPreferences sp;  
	/**
	 * Null until assigned; screens index into it with the "position" extra.
	 */
	public static List<Details> listD;
	public static String BroadName="fairytales";
	public static String AudioBorad = "AudioBorad";
	public static String name="FairyTales";
	public static List<PosNumber> listP=new ArrayList<PosNumber>();
	/**
	 * Status codes 0 to 3 for a download: begun, in progress, done, failed.
	 */
	public  static int begin=0;
	public  static int Doning=1;
	public  static int Done=2;
	public  static int fail=3;
	public  static String testUrl = "http://tales.example:8010/test.mp3";
}
