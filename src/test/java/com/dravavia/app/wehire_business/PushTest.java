/*
 * Checks that opening a push notification whose JSON payload has a mapped type shows that page in
 * a window, that other types open nothing, and that signing in sets the phone's push tags from the
 * user cookie.
 */
package com.dravavia.app.wehire_business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.jpush.android.api.JPushInterface;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class PushTest extends WithApp {
	@Test
	public void anOpenedPushOfAMappedTypeOpensItsPageInAWindow() throws Exception {
		// The position type with id 7 opens the same detail path that the position deep link uses.
		shell.exec("push {\"type\":\"position\",\"id\":\"7\"}");
		assertTrue(shell.topActivity() instanceof WebviewActivity);
		assertEquals("http://localhost:8080/business/position/detail?position_id=7", topUrl());
	}

	@Test
	public void aPushAfterADeepLinkBringsTheAppBackWithItsPage() throws Exception {
		shell.exec("open dravavia://open?type=news&id=5");
		shell.exec("push {\"type\":\"position\",\"id\":\"7\"}");
		// After the deep link, the stack holds main and one window. The push shows its page
		// without the stack growing beyond two.
		assertEquals(2, shell.stack.size());
		assertEquals("http://localhost:8080/business/position/detail?position_id=7", topUrl());
	}

	@Test
	public void anOpenedPushOfAnotherTypeOpensNothing() throws Exception {
		// promotion is not a mapped type, so nothing starts and main keeps INIT_URL.
		shell.exec("push {\"type\":\"promotion\",\"id\":\"7\"}");
		assertEquals(main, shell.topActivity());
		assertEquals(INIT_URL, lastUrl(main.myWebView));
	}

	@Test
	public void signingInTagsThePhoneWithTheUser() throws Exception {
		// The cookie has to be set before the signin-success page finishes. The tag set is
		// compared whole, so both tags must be present and no others.
		shell.exec("cookie http://localhost:8080 app_userid=10042");
		shell.exec("loaded http://localhost:8080/business/login#signin-success");
		assertEquals(new HashSet<>(Arrays.asList("user_id_42", "test_user_id_42")), JPushInterface.getTags());
	}
}
