/*
 * Reacts to connectivity broadcasts by checking the mobile and Wi-Fi networks, and shows a short
 * toast only when the kind of connection changes. The last reported kind is kept under the "intel"
 * key in the shared preferences C.sp, so repeated broadcasts for an unchanged state stay silent.
 */
package com.symeza.fairytales.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.symeza.fairytales.C;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A device without a mobile radio has no mobile network info.
		if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected()) {
			// "clean" is the default when nothing was stored yet, and it matches none of the
			// stored kinds, so the first broadcast always shows a toast.
			if(!C.sp.getString("intel", "clean").equals("nodata")){
				Toast.makeText(context, "网络不可用,请检查", Toast.LENGTH_SHORT).show();
				C.sp.edit().putString("intel", "nodata").commit();
			}
		} else {
			// Wi-Fi is checked first, so a device with both networks up is reported as "wifi".
			if (wifiNetInfo.isConnected()){
				if(!C.sp.getString("intel", "clean").equals("wifi")){
					Toast.makeText(context, "正在使用wifi浏览", Toast.LENGTH_SHORT).show();
					C.sp.edit().putString("intel", "wifi").commit();
				}
			}
			else if (mobNetInfo != null && mobNetInfo.isConnected()){
				if(!C.sp.getString("intel", "clean").equals("data")){
					Toast.makeText(context, "正在使用数据流量", Toast.LENGTH_SHORT).show();
					C.sp.edit().putString("intel", "data").commit();
				}
			}
		}
	}
}
