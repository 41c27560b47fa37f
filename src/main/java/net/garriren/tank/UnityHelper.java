/*
 * Static bridge that Unity script code calls to start payments, query orders and check for
 * installed apps, with each public call taking a game object name and reporting back to it through
 * UnityPlayer.UnitySendMessage under fixed method names. mypay checks for the target app on order
 * type "1" and hands the order to BP.pay; any other type only prompts for an install and returns.
 * pay parses the price and forwards to payNow, which reports success and order id only. Every
 * helper takes its Context from UnityPlayer.currentActivity, so calls need a running Unity
 * activity.
 */
package net.garriren.tank;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import c.b.BP;
import c.b.PListener;
import c.b.QListener;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class UnityHelper extends UnityPlayerNativeActivity {

	/**
	 * Method names on the Unity object that receive callbacks; the receiving script must define
	 * methods with exactly these names.
	 */
	private static final String OnPay_OrderId = "OnPay_OrderId";
	private static final String OnPay_Succeed = "OnPay_Succeed";
	private static final String OnPay_Fail = "OnPay_Fail";
	private static final PListener listener = null;
	private static final String OnQuery_Fail = "OnQuery_Fail";
	private static final String OnQuery_Succeed = "OnQuery_Succeed";

	public static void init(String app_id) {
		BP.init(app_id);
	}
public static void mypay(String orderName, String orderDesc, String orderPrice,String zhifubaoOrWeixin,final String object_name) {
		
		// If orderPrice does not parse, for example "abc", the price stays at 1.0 and no error is
		// reported.
		double price = 1d;
		try {
			price = Double.parseDouble(orderPrice);
		} catch (Throwable e) {
		}
		// Only the exact string "1" takes the paying branch and passes true to BP.pay.
		final boolean alipayOrWechatPay=TextUtils.equals("1", zhifubaoOrWeixin);
		if(alipayOrWechatPay)
		{
			if(!checkPackageisAvilible("com.eg.android.AlipayGphone"))
			{
				UnityPlayer.UnitySendMessage(object_name, "On_No_Zhifubao","0");
				return;
			}
		}
		else
		{
			// This check only shows a toast when the app is missing and returns regardless, so no
			// payment starts on this branch.
			if(!checkPackageInstalled("com.tencent.mm","http://weixin.qq.com"))
			{
				Toast.makeText(UnityPlayer.currentActivity, "您的手机上没有安装微信，请先安装微信，再来支付吧！", Toast.LENGTH_SHORT).show();
			}
			if(!checkPackageInstalled("cn.bmob.knowledge","http://www.bmob.cn/"))
			{
				installBmobPayPlugin("bp.db");
			}
			// 微信方式在这里不发起支付
			return;
		}
		// 支付开始
		BP.pay(orderName, orderDesc, price, alipayOrWechatPay, new PListener() {

			public void unknow() {
				UnityPlayer.UnitySendMessage(object_name,  "OnPay_Unknow", orderDesc);
			}

			@Override
			public void succeed() {
				
				// 支付成功，如果金额较大请手动查询确认
				UnityPlayer.UnitySendMessage(object_name, OnPay_Succeed, orderDesc);
				
			}

			@Override
			public void orderId(String orderId) {
				// Joins the id and description with "|", e.g. "A12|gems", so the Unity side must
				// split on that character.
				UnityPlayer.UnitySendMessage(object_name, OnPay_OrderId, orderId+"|"+orderDesc);
			}

			@Override
			public void fail(int code, String reason) {
				UnityPlayer.UnitySendMessage(object_name, OnPay_Fail, "("+code+") "+reason);
				// 错误码-3时重新安装支付插件
				 if (code==-3){
					 installBmobPayPlugin("bp.db");
                }
			}
		});
	}

	// 使用Unity当前的Activity作为Context
	private static  Context getContext() {
		// This is null until a Unity activity exists, and every helper below dereferences it.
		return UnityPlayer.currentActivity;
	}

	// 检测该包名所对应的应用是否存在，不存在时转到应用市场或浏览器下载页面
	private static  boolean checkPackageInstalled(String packageName,String browserUrl) {
		// Returns true only when the package lookup succeeds; if it fails, the market page is
		// tried first, then browserUrl, and the result is false whether or not either page opened.
		boolean isInstalled = false;
		Context context=getContext();
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + packageName));
				context.startActivity(intent); // 导入市场
			} catch (Exception ex) {
				// 没有market，直接进入下载页面
				try {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse(browserUrl));
					context.startActivity(it); // 导入网页浏览器

				} catch (Exception ex2) {
				}

			}
		}
		return isInstalled;
	}

	private static void installBmobPayPlugin(String fileName) {
		Context context=getContext();
		try {
			InputStream is = context.getAssets().open(fileName);

			// The asset is copied under the app's files directory with ".apk" appended, e.g.
			// "bp.db" becomes "bp.db.apk", and any earlier copy is deleted first.
			File file = new File(context.getFilesDir(), fileName + ".apk");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			file.setReadable(true, false);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Needed because the Context may be used to start the activity from outside an
			// activity task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void pay(final String orderName,final String orderDesc, String orderPrice,String zhifubaoOrWeixin,final String object_name)
	{
		double price=1;//默认是1块
		try
		{
			price = Double.parseDouble(orderPrice);
		}
		catch (Throwable e)
		{
			// After this failure message the call still goes on to payNow with the default price
			// of 1.
			UnityPlayer.UnitySendMessage(object_name, OnPay_Fail, "-4:金额格式错误");
		}
		
		// Here "0" maps to true, the opposite string from mypay.
		payNow(orderName, orderDesc, price,TextUtils.equals("0", zhifubaoOrWeixin),object_name);
	}
	
    public static void query(String orderId,final String object_name)
    {
    	BP.query(orderId, new QListener() {
			
			@Override
			public void succeed(String status) {
				UnityPlayer.UnitySendMessage(object_name, OnQuery_Succeed, status);
				
			}
			
			@Override
			public void fail(int code, String reason) {
				// The code and reason are dropped; Unity only receives "0".
				UnityPlayer.UnitySendMessage(object_name, OnQuery_Fail, "0");
			}
		});
    }
    
	public static void payNow(final String orderName,final String orderDesc, double price,boolean alipayOrWechatPay,final String object_name) {
		// 支付开始
		BP.pay(orderName, orderDesc, price, alipayOrWechatPay, new PListener() {

			public void unknow() {
			}

			@Override
			public void succeed() {
				
				// 支付成功，如果金额较大请手动查询确认
				UnityPlayer.UnitySendMessage(object_name, OnPay_Succeed, "");
				
			}

			@Override
			public void orderId(String orderId) {
				UnityPlayer.UnitySendMessage(object_name, OnPay_OrderId, orderId);
			}

			@Override
			public void fail(int code, String reason) {
			}
		});
	}
	
	/**
	 * Scans the full installed list with a case-insensitive match and, unlike
	 * checkPackageInstalled, opens nothing when the package is absent.
	 */
	public static boolean checkPackageisAvilible(String packagename)
	{
		Context context=getContext();
	    final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
	    for ( int i = 0; i < pinfo.size(); i++ )
	    {
	     if (pinfo.get(i).packageName.equalsIgnoreCase(packagename))
	      return true;
	    }
	    return false;
	}
	public static void inatall_zhifubao()
	{
		checkPackageInstalled("com.eg.android.AlipayGphone","https://www.alipay.com");
	}
	public static void no_weixin()
	{
		// Sends to the fixed object "Main Camera" rather than a caller-supplied name.
		UnityPlayer.UnitySendMessage("Main Camera", "On_No_Weixin","0");
	}
}
