/*
 * Checks UnityHelper's static entry points by watching their side effects under Robolectric:
 * messages to the game arrive as log lines tagged "Unity" in the form "object.method: message",
 * toasts through ShadowToast, and launched intents through the activity's shadow. Each test
 * installs packages through the shadow package manager, calls helpers, then reads and clears what
 * was sent.
 */
package net.garriren.tank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityHelperTest {

	private static final String ALIPAY = "com.eg.android.AlipayGphone";
	/**
	 * setup() runs onCreate, so UnityPlayer.currentActivity already points at this activity before
	 * any static helper runs.
	 */
	private final Activity activity = Robolectric.buildActivity(UnityHelper.class).setup().get();

	private List<String> sent() {
		List<String> sent = ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList();
		ShadowLog.clear();
		return sent;
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private Intent started() {
		// Pops one intent per call in launch order and returns null when none remain.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsTheUnityPlayer() {
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
	}

	@Test
	public void payWorksOnlyAfterInit() {
		install(ALIPAY);
		// With no app id, BP.pay reports -1 "no app id" without making an order.
		UnityHelper.init(null);
		UnityHelper.mypay("Gold", "d", "6", "1", "g");
		assertEquals(List.of("g.OnPay_Fail: (-1) no app id"), sent());
		UnityHelper.init("app");
		UnityHelper.mypay("Gold", "d", "6", "1", "g");
		assertTrue(sent().get(0).startsWith("g.OnPay_OrderId: "));
	}

	@Test
	public void mypayWithAlipayNeedsAlipay() {
		UnityHelper.init("app");
		UnityHelper.mypay("Gold", "d", "6", "1", "g");
		// Without Alipay installed, only On_No_Zhifubao is sent and no order is made.
		assertEquals(List.of("g.On_No_Zhifubao: 0"), sent());
		install(ALIPAY);
		UnityHelper.mypay("Gold", "d", "6", "1", "g");
		List<String> sent = sent();
		// BP makes an order and then always fails it with -2 "unpaid"; the order id reaches the
		// game with "|" and the description appended.
		assertTrue(sent.get(0).matches("g\\.OnPay_OrderId: \\d+\\|d"));
		assertEquals("g.OnPay_Fail: (-2) unpaid", sent.get(1));
	}

	@Test
	public void mypayWithWechatSendsToTheMarketAndInstallsThePlugin() throws Exception {
		UnityHelper.init("app");
		UnityHelper.mypay("Gold", "d", "6", "2", "g");
		assertEquals("您的手机上没有安装微信，请先安装微信，再来支付吧！", ShadowToast.getTextOfLatestToast());
		Intent plugin = started();
		assertEquals("application/vnd.android.package-archive", plugin.getType());
		// The package intent's file has the same bytes as the asset bp.db.
		assertArrayEquals(activity.getAssets().open("bp.db").readAllBytes(), Files.readAllBytes(Paths.get(plugin.getData().getPath())));
		assertEquals("market://details?id=cn.bmob.knowledge", started().getDataString());
		assertEquals("market://details?id=com.tencent.mm", started().getDataString());
		// The WeChat path sends nothing to the game.
		assertEquals(List.of(), sent());
	}

	@Test
	public void payWithABadPriceFailsAndPaysOne() {
		UnityHelper.init("app");
		// "six" is no number, yet after the -4 failure an order is still placed.
		UnityHelper.pay("Gold", "d", "six", "0", "g");
		List<String> sent = sent();
		assertEquals("g.OnPay_Fail: -4:金额格式错误", sent.get(0));
		assertTrue(sent.get(1).matches("g\\.OnPay_OrderId: \\d+"));
	}

	@Test
	public void queryAnswersTheOrdersState() {
		UnityHelper.init("app");
		UnityHelper.payNow("Gold", "d", 6, true, "g");
		// Takes the id after ": " in "g.OnPay_OrderId: N"; BP holds every order as NOTPAY, and an
		// unknown id is expected to give OnQuery_Fail with 0.
		UnityHelper.query(sent().get(0).split(": ")[1], "g");
		UnityHelper.query("none", "g");
		assertEquals(List.of("g.OnQuery_Succeed: NOTPAY", "g.OnQuery_Fail: 0"), sent());
	}

	@Test
	public void checkPackageisAvilibleSeesInstalledApps() {
		assertFalse(UnityHelper.checkPackageisAvilible(ALIPAY));
		install(ALIPAY);
		assertTrue(UnityHelper.checkPackageisAvilible(ALIPAY));
	}

	@Test
	public void inatallZhifubaoOpensItsMarketPageWhenMissing() {
		UnityHelper.inatall_zhifubao();
		assertEquals("market://details?id=" + ALIPAY, started().getDataString());
		install(ALIPAY);
		UnityHelper.inatall_zhifubao();
		// Alipay is installed now, so nothing is launched.
		assertNull(started());
	}

	@Test
	public void noWeixinTellsTheMainCamera() {
		UnityHelper.no_weixin();
		assertEquals(List.of("Main Camera.On_No_Weixin: 0"), sent());
	}
}
