/*
 * Changes a registered user's password through ModifyPasswordActivity and then proves it on the
 * server. Logging in with the new password must succeed and with the old one must fail, both sent
 * DES-encrypted with DES.key as the app does. change fills the old, new and repeat boxes and
 * presses ok without waiting, so callers wait for the result themselves.
 */
package com.telnenix.yzweike.job;

import android.app.Activity;
import android.widget.EditText;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.ModifyPasswordActivity;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.model.UserModel;
import com.telnenix.yzweike.utils.DES;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J20: change password. */
public class PasswordJobTest extends AppTestBase {

	@Test
	public void changesPasswordEncrypted() throws Exception {
		UserModel user = registeredUser("secret1");
		ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		change(activity, "secret1", "newpass2", "newpass2");
		waitForToast("密码修改成功");
		Api api = Api.getInstance(RuntimeEnvironment.getApplication());
		// A true and a false result together show the stored password was replaced.
		assertTrue(api.login(user.user_name, DES.encryptDES("newpass2", DES.key)).checkResult());
		assertFalse(api.login(user.user_name, DES.encryptDES("secret1", DES.key)).checkResult());
	}

	public static void change(Activity activity, String old, String neu, String again) {
		((EditText) activity.findViewById(R.id.input_old_passsword)).setText(old);
		((EditText) activity.findViewById(R.id.input_new_password)).setText(neu);
		((EditText) activity.findViewById(R.id.input_re_password)).setText(again);
		activity.findViewById(R.id.btnOk).performClick();
	}
}
