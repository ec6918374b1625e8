/*
 * Registers this pad with a server: the user enters the server IP and port, the pad's MAC is
 * submitted, and the server is polled until it accepts the pad. The work runs on three threads
 * started in order: SubThread submits, VThread polls, and UpdateThread downloads the pad data and
 * opens DesktopActivity. SubThread and VThread report to updateHandler on the main thread. The
 * handler either shows the failure, or saves the server address and the returned pad code in
 * ud_pad and AppConfig and then starts UpdateThread. ldDialog is the shared loading dialog that
 * these steps update and dismiss.
 */
package com.cyrito;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quamemex.helper.DBFactory;
import com.quamemex.helper.NetworkHelper;
import com.quamemex.helper.SqLiteHelper;

public class ValidateActivity extends Activity {
	
	EditText txtIp;
	EditText txtPort;
	Dialog ldDialog = null;

	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate);
		
		// Messages with what 2 carry a failure text. Any other what carries the pad code of a
		// validated pad; VThread sends that message with the default what of 0.
		updateHandler = new Handler() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 2){
					if(ldDialog != null){
						ldDialog.dismiss();
					}
					Toast toast = Toast.makeText(ValidateActivity.this, msg.obj.toString(), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					if(ldDialog != null){
						TextView txtv3Fh = (TextView)ldDialog.findViewById(R.id.txtv3Fh);
						txtv3Fh.setText("验证成功，正在更新...");
						ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.red);  
						txtv3Fh.setTextColor(csl);
					}
					// IP and port are read from the fields again, so the values saved are whatever
					// the fields hold when validation finishes.
					String ip = txtIp.getText().toString();
					int port = Integer.parseInt(txtPort.getText().toString());
					SqLiteHelper dbHelper = DBFactory.getSqlHelper(ValidateActivity.this);
					// quotes are doubled so the values stay inside the SQL literals
					dbHelper.Update("update ud_pad set ServerIp='"+ip.replace("'", "''")+ "',ServerPort='"+port+ "',IsValidate=1,PadCode='"+msg.obj.toString().replace("'", "''")+"'");
					// AppConfig, the Application object, is given the same address that was just
					// written to ud_pad.
					AppConfig config = (AppConfig) getApplicationContext();
					config.setServerIp(ip);
					config.setServerPort(port);
					new UpdateThread().start();
				}
			}
		};
		
		txtIp = (EditText) findViewById(R.id.etxtIp);
		AppConfig appConfig = (AppConfig) getApplicationContext();
		// A previously saved server IP is shown as the default.
		if(!appConfig.getServerIp().equals("")){
			txtIp.setText(appConfig.getServerIp());
		}
		
		txtPort = (EditText) findViewById(R.id.etxtPort);
		Button btnValidate = (Button) findViewById(R.id.btnValidate);
		btnValidate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Both missing fields are reported at once: with IP and port both empty, the toast
				// shows two lines joined by \r\n.
				String alertInfo = "";
				String ip = txtIp.getText().toString();
				String port = txtPort.getText().toString();
				if(ip.equals("")){
					alertInfo = "请输入服务器IP!";
				}
				if(port.equals("")){
					if(!alertInfo.equals("")){
						alertInfo += "\r\n";
					}
					alertInfo += "请输入服务器端口!";
				}
				if(!alertInfo.equals("")){
					Toast toast= Toast.makeText(v.getContext(), alertInfo, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					//Network
					if(!NetworkHelper.CheckNetwork(ValidateActivity.this)){
						Toast toast= Toast.makeText(v.getContext(),
								"请正确链接无线网络后继续验证！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// With no network, the Wi-Fi settings screen is opened and no request is
						// made.
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS );  
						startActivity(intent);						
					}else{
						// The loading dialog is kept in ldDialog so that the handler and
						// UpdateThread can change its text and close it.
						ldDialog = new LoadingDialog(ValidateActivity.this, R.style.myDialogTheme, "正在验证，请稍候...");
						ldDialog.setContentView(R.layout.activity_loading_dialog);
						ldDialog.show();
						new SubThread().start();
					}
				}
			}
		});
	}
	
	private Handler updateHandler = null;
	// submit pad mac
	public class SubThread extends Thread {
		public void run() {
			String ip = txtIp.getText().toString();
			String port = txtPort.getText().toString();
			ValidatePad vPad = new ValidatePad();
			ReturnInfo info = vPad.SubPadMac(ValidateActivity.this,ip,Integer.parseInt(port));
			//判断返回值，创建验证成功对应的handler，for循环验证机器码
			if(info.getSucc().equals("0")){
				new VThread().start();
			}else{
				// A refused submission is sent to the handler with what 2 and the server's text,
				// which closes the loading dialog; only a success moves on to polling.
				Message msg = new Message();
				msg.obj = info.getInfo();
				msg.what = 2;
				updateHandler.sendMessage(msg);
			}
		}
	}
	// poll the server until the pad mac is validated
	public class VThread extends Thread {
		public void run() {
			// The server is asked again every 5000 ms until it answers succ "0". The info of that
			// answer is passed on as the pad code.
			while(true){
				String ip = txtIp.getText().toString();
				String port = txtPort.getText().toString();
				ValidatePad vPad = new ValidatePad();
				ReturnInfo info = vPad.ValidatePadMac(ValidateActivity.this,ip,Integer.parseInt(port));
				//判断返回值，创建验证成功对应的handler，for循环验证机器码
				if(info.getSucc().equals("0")){
					Message msg = new Message();
					msg.obj = info.getInfo();
					updateHandler.sendMessage(msg);
					break;
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}
	}
	// after validate pad success then get all data from server
	public class UpdateThread extends Thread {
		/**
		 * Starts only after the handler has saved the new address. The activity finishes after
		 * opening DesktopActivity.
		 */
		public void run() {
			ServerApi api = new ServerApi(ValidateActivity.this);
			api.GetPadData();
			ldDialog.dismiss();
			Intent intent = new Intent(ValidateActivity.this, DesktopActivity.class);
			startActivity(intent);
			ValidateActivity.this.finish();
		}
	}

}
