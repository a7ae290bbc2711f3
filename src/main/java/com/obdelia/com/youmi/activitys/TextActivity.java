/*
 * Supplies the text layout through the initView override and commits an empty fragment
 * transaction; creation otherwise defers to BaseFragmentActivity.
 */
package com.obdelia.com.youmi.activitys;

import android.os.Bundle;

import com.obdelia.com.R;

public class TextActivity extends BaseFragmentActivity{

	@Override
	public void initView() {
		setContentView(R.layout.activity_text);
		getSupportFragmentManager().beginTransaction().commit();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	} 
}
