/*
 * Shows activity_user and gives the tsina, qzone and weixin buttons one shared listener, which
 * tells them apart only by the clicked view's id.
 */
package com.brivilio.zuowen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivilio.utils.LActivity;

/**
 * The accounts to sign in with; each button starts LoginActivity with its id's name as the type.
 */
public class UserActivity extends LActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UserActivity.this, LoginActivity.class);
				// getResourceEntryName turns R.id.weixin into "weixin", so renaming an id in the
				// layout changes the type that LoginActivity receives.
				intent.putExtra("type", getResources().getResourceEntryName(v.getId()));
				startActivity(intent);
			}
		};
		findViewById(R.id.tsina).setOnClickListener(listener);
		findViewById(R.id.qzone).setOnClickListener(listener);
		findViewById(R.id.weixin).setOnClickListener(listener);
	}
}
