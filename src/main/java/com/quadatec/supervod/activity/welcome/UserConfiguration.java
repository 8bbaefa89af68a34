/*
 * Lets the user enter two address and port pairs, boip/boport and rcip/rcport, with the fields
 * prefilled from the private "ip" preferences file. Confirming checks that each field is non-empty
 * and that both ports parse as integers. It then writes all four strings back to those
 * preferences, starts Login with the same values in a Bundle (ports as ints, debug set to true)
 * and finishes. Cancel only clears the fields, and showAlertDialog is a static one-button dialog
 * helper that any activity can use.
 */
package com.quadatec.supervod.activity.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.activity.login.Login;

public class UserConfiguration extends Activity{
	private EditText boip;
	private EditText boport;
	private EditText rcip;
	private EditText rcport;
	private Button configure_btn;
	private Button  canle_btn;
    private SharedPreferences sharedPreferences;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_configuration);
		boip = (EditText)findViewById(R.id.boip); 
		boport =(EditText)findViewById(R.id.boport);
		rcip=(EditText)findViewById(R.id.rcip);
		rcport=(EditText)findViewById(R.id.rcport);
		configure_btn=(Button)findViewById(R.id.btn_configure);
		configure_btn.setOnClickListener(btnlistener);
		canle_btn=(Button)findViewById(R.id.btn_configure_cancel);
		canle_btn.setOnClickListener(cancleListener);
		// Welcome reads the same "ip" file and keys to decide whether this screen can be skipped;
		// a missing key gives an empty field here.
		sharedPreferences = this.getSharedPreferences("ip", Context.MODE_PRIVATE);
		boip.setText(sharedPreferences.getString("boip", ""));
		boport.setText(sharedPreferences.getString("boport", ""));
		rcip.setText(sharedPreferences.getString("rcip", ""));
		rcport.setText(sharedPreferences.getString("rcport", ""));
	}

	    private View.OnClickListener btnlistener = new View.OnClickListener() {
		public void onClick(View v) { 			 
			 // Fields are checked in the order boip, boport, rcip, rcport, and only the first
			 // empty one is reported; the length of the raw text is tested, so a field holding
			 // only spaces passes this check.
			 if(boip.getText().toString().length()==0 ){
				 showAlertDialog(UserConfiguration.this, getResources().getString(R.string.om_tip)+" boip！");
				 return;
			 } else if(boport.getText().toString().length()==0){
				 showAlertDialog(UserConfiguration.this, getResources().getString(R.string.om_tip)+" boport！");
				 return;
			 } else if(rcip.getText().toString().length()==0){
				 showAlertDialog(UserConfiguration.this, getResources().getString(R.string.om_tip)+" rcip！");
				 return;
			 } else if(rcport.getText().toString().length()==0){
				 showAlertDialog(UserConfiguration.this, getResources().getString(R.string.om_tip)+" rcport！");
				 return;
			 } else {
				 int boportValue, rcportValue;
				 try {
					 boportValue = Integer.parseInt(boport.getText().toString());
					 rcportValue = Integer.parseInt(rcport.getText().toString());
				 } catch (NumberFormatException e) {
					 // nothing is stored until both ports read as numbers
					 showAlertDialog(UserConfiguration.this, getResources().getString(R.string.om_tip)+" boport/rcport！");
					 return;
				 }
				 // Preferences keep the port text exactly as typed, while the Login bundle gets
				 // the parsed int; for example "08080" is stored as "08080" and sent as 8080.
				 SharedPreferences.Editor editor = sharedPreferences.edit();
				 editor.putString("boip", boip.getText().toString());
				 editor.putString("boport", boport.getText().toString());
				 editor.putString("rcip", rcip.getText().toString());
				 editor.putString("rcport", rcport.getText().toString());
				 // commit writes synchronously, so the values are already stored before Login
				 // starts.
				 editor.commit();
				 Intent intent=new Intent(UserConfiguration.this, Login.class);
				 Bundle bundle=new Bundle();
				 bundle.putString("boip", boip.getText().toString());
				 bundle.putString("rcip", rcip.getText().toString()); 
				 bundle.putInt("boport", boportValue);	
				 bundle.putInt("rcport", rcportValue);	
				 bundle.putBoolean("debug", true);
				 intent.putExtras(bundle);
				 startActivity(intent);
				 // Finishing takes this screen off the back stack, so Back from Login does not
				 // return here.
				 finish();
			 }
			 
		}
	    };
	    
	    private View.OnClickListener cancleListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Only the on-screen fields are cleared; the stored preferences stay until the
				// next successful confirm.
				boip.setText("");
				boport.setText("");
				rcip.setText("");
				rcport.setText("");
			}
		};
		
		/**
		 * Back finishes this activity explicitly and still passes the key on to the default
		 * handling.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) { 						
				finish();	
			}
			return super.onKeyDown(keyCode, event);
		}
		
		public static void showAlertDialog(Activity act,String string) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(R.string.tip);
			builder.setMessage(string);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						// An empty handler, so the button only dismisses the dialog.
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		}
}
