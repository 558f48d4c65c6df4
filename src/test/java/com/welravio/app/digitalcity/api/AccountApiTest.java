/*
 * Walks the account flow against the local server: it requests an SMS code for a phone and reads
 * the code the server issued. A wrong code is refused and the right one accepted, registration
 * uses that code, and sign-in then succeeds with the right password and fails with a wrong one.
 */
package com.welravio.app.digitalcity.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest extends StandInServerTest {

	@Test
	public void signUpWithSmsCodeThenSignIn() throws Exception {
		loadConfig();
		String url = AccountApi.getAcountUrl();
		String phone = "13900000009";
		assertEquals("success", post(url, AccountApi.getFetchSMSCode(phone)));
		String code = server.getSmsCode(phone);
		assertEquals("failure", post(url, AccountApi.getCheckMSCode(phone, "x" + code)));
		assertEquals("success", post(url, AccountApi.getCheckMSCode(phone, code)));
		assertEquals("success", post(url, AccountApi.getRegistJsonValue("dave", "pw1", "d@example.com", phone, "", code)));
		assertEquals("success", post(url, AccountApi.getLoginJsonValue("dave", "pw1")));
		assertEquals("failure", post(url, AccountApi.getLoginJsonValue("dave", "pw2")));
	}
}
