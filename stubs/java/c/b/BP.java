// Stand-in for the Bmob pay SDK: it reaches no pay service, so every order it makes stays unpaid.
package c.b;

import java.util.HashMap;
import java.util.Map;

public class BP {

	private static String appId;
	private static final Map<String, String> orders = new HashMap<>();

	public static void init(String app_id) {
		appId = app_id;
	}

	public static void pay(String name, String desc, double price, boolean alipay, PListener listener) {
		if (appId == null) {
			listener.fail(-1, "no app id");
			return;
		}
		String orderId = String.valueOf(orders.size() + 1);
		orders.put(orderId, "NOTPAY");
		listener.orderId(orderId);
		listener.fail(-2, "unpaid");
	}

	public static void query(String orderId, QListener listener) {
		String status = appId == null ? null : orders.get(orderId);
		if (status == null) {
			listener.fail(-1, "no such order");
		} else {
			listener.succeed(status);
		}
	}
}
