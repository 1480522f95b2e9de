/*
 * Stand-in for the Facebook login screen: "Sign in" answers with a new access token, Back cancels.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.UUID;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button signIn = new Button(this);
		signIn.setText("Sign in");
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(Facebook.TOKEN, UUID.randomUUID().toString()));
				finish();
			}
		});
		setContentView(signIn);
	}

}
