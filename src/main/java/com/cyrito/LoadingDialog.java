/*
 * Shows a themed dialog whose txtv3Fh text view takes the message given to the constructor.
 */
package com.cyrito;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Loading界面Dialog类
 * */
public class LoadingDialog extends Dialog {	
	private String loadingInfo = "";
	

	public LoadingDialog(Context context,int theme,String txtInfo) {
		super(context,theme);
		loadingInfo = txtInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		TextView txtv3Fh = (TextView) findViewById(R.id.txtv3Fh);
		// An empty message keeps whatever text the layout already set.
		if(!loadingInfo.equals("")){
			txtv3Fh.setText(loadingInfo);
		}
	}
}
