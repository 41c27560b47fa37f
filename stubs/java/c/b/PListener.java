// Stand-in for the Bmob pay SDK's payment listener (see BP).
package c.b;

public interface PListener {

	void succeed();

	void orderId(String orderId);

	void fail(int code, String reason);
}
