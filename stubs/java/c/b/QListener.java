// Stand-in for the Bmob pay SDK's order query listener (see BP).
package c.b;

public interface QListener {

	void succeed(String status);

	void fail(int code, String reason);
}
