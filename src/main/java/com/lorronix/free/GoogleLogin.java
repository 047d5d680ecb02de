/*
 * Activity that takes a login and password, checks them off the UI thread, and on success saves
 * them, posts a notification and sends a broadcast before closing with result code 1. On creation
 * it also builds a Tasks client over the Android HTTP transport and asks the first device account
 * for an OAuth2 token, which it stores in the shared protected resource. Save schedules a
 * CheckConn timer task whose result is posted back to the UI thread, where goodCredentials or
 * badCredentials runs. Both of them dismiss the progress dialog, and its dismiss listener reads
 * the goodCredentials flag to decide whether to report a failure. Cancel and Back also close with
 * result code 1.
 */
package com.lorronix.free;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GoogleLogin extends Activity{
static final String API_KEY =
"YOUR_API_KEY";
private static final String PREF = "MyPrefs";
/**
 * Scope string passed to AccountManager.getAuthToken; the oauth2: prefix asks for an OAuth2 access
 * token for the tasks scope.
 */
private static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/tasks"; 
private static final String TAG = "TasksSample";
/**
 * Request code given to the account-approval screen that the token callback may start.
 */
public static final int REQUEST_AUTHENTICATE = 0;
  private static final int MENU_ACCOUNTS = 0;
  private static final int DIALOG_ACCOUNTS = 0;
  private final HttpTransport transport =
AndroidHttp.newCompatibleTransport();
  /**
   * Built with a null token that the getAuthToken callback fills in later; the Tasks service made
   * in onCreate holds this same object, so requests sent before the callback arrives carry no
   * token.
   */
  GoogleAccessProtectedResource accessProtectedResource = new GoogleAccessProtectedResource(
      null);
  public Tasks service;
  private static Level LOGGING_LEVEL = Level.ALL;
  public GoogleAccountManager accountManager;
  public static final String MY_PREFS = "prefs";
	private Button btnSave,btnCancel;
	private EditText login,password;
  	private SharedPreferences preferences;
  	ProgressDialog ThreadDialog;
	/**
	 * Read by the progress dialog's dismiss listener, which shows the error whenever this is
	 * false, so it must be set before the dialog is dismissed.
	 */
	boolean goodCredentials = false;
	
	/**
	 * Runs on the Timer's thread, so the blocking connect call stays off the UI thread; user and
	 * pass must be set before it is scheduled. A result of 1 counts as success and any other value
	 * as failure.
	 */
	class CheckConn extends TimerTask {
		   
		public String user;
		public String pass;
		public void run(){
			final int res = new TasksHelper(getApplicationContext()).connect(user, pass, GoogleLogin.this);
			// The outcome touches views and the dialog, so it is handed back to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					if (res == 1) goodCredentials();
					else badCredentials();
				}
			});
	       }
		
	   }
	/**
	 * Saves what the text fields still hold, which is what was just checked, then raises the
	 * notification and broadcast, flags success and closes.
	 */
	void goodCredentials(){
		SharedPreferences.Editor editor = preferences.edit();
		   editor.putString("login", login.getText().toString());
		   editor.putString("pass", password.getText().toString());
		   editor.commit();
		   fillTasks();
		   // Set before dismiss so the dismiss listener sees success and skips the error message.
		   goodCredentials = true;
		   ThreadDialog.dismiss();
		   Intent data= new Intent();
		   // Same result code 1 that Cancel and Back use.
		   setResult(1, data);
		   finish();
	}
	void badCredentials(){
		   // Keeps the screen open; the dismiss listener then shows the error and clears the
		   // password field.
		   goodCredentials = false;
		   ThreadDialog.dismiss();
	}
    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.googlelogin);
			this.service = new Tasks(this.transport,
		this.accessProtectedResource, new JacksonFactory());
		this.service.accessKey = API_KEY;
		this.service.setApplicationName("Google-TasksSample/1.0");
		this.accountManager = new GoogleAccountManager(
		this.getApplicationContext());
		//Sets the log level of the Google API client (HTTP debug logs)
		Logger.getLogger("com.google.api.client").setLevel(LOGGING_LEVEL);
		// a device with no Google account has no token to ask for
		Account[] accounts = this.accountManager.getAccounts();
		// Only the first account is asked. With no accounts, no token is requested and the
		// protected resource keeps its null token.
		if (accounts.length > 0)
		this.accountManager.manager.getAuthToken(accounts[0], AUTH_TOKEN_TYPE,
		true, new AccountManagerCallback<Bundle>() {
		public void run(AccountManagerFuture<Bundle> future) {
			try {
				Bundle bundle = future.getResult();
				// An intent in the result means the user must still approve access, so that screen
				// is launched; otherwise a ready token is stored.
				if (bundle.containsKey(AccountManager.KEY_INTENT)) {
					Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
					// Clearing FLAG_ACTIVITY_NEW_TASK keeps the approval screen in this task,
					// because an activity launched into a new task does not return a real result
					// to startActivityForResult.
					intent.setFlags(intent.getFlags()
											& ~Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(intent, REQUEST_AUTHENTICATE);
				} else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
					accessProtectedResource.setAccessToken(bundle
					.getString(AccountManager.KEY_AUTHTOKEN));
				}
			} catch (Exception e) {
				}
		}
		}, null);
		
        // Created once and reused for every Save press; show is called on each attempt.
        ThreadDialog = new ProgressDialog(GoogleLogin.this);
        ThreadDialog.setTitle("Wait");
        ThreadDialog.setMessage("Checking credentials...");
        ThreadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if(goodCredentials == false){
                      
                	Pokaz.to(getApplicationContext(), "Incorrect credentials or problem with internet connection.");
                	password.setText("");
                }
            }
        });
		
		// Private store where goodCredentials writes login and pass, and where Cancel writes
		// syncWithGoogle.
		preferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		
		login = (EditText)findViewById(R.id.gogLogin);
		password = (EditText)findViewById(R.id.gogPassword);
		btnSave = (Button)findViewById(R.id.gogSave);
		btnCancel = (Button)findViewById(R.id.gogCanc);

		btnSave.setOnClickListener(new View.OnClickListener() {
      
  		 public void onClick(View v) {
  			
  			String sLogin,sPassword;
  			sLogin = login.getText().toString();
  			sPassword = password.getText().toString();
  			// Both fields must be non-empty; otherwise only a message is shown and no check
  			// starts.
  			if(sLogin.length() > 0 && sPassword.length() > 0){
  			ThreadDialog.show();
  			CheckConn cc = new CheckConn();
  			   cc.user = sLogin;
  			   cc.pass = sPassword;
  			
  			   // A new Timer for each attempt with a 1 ms delay, used only to move CheckConn to a
  			   // background thread.
  			   new Timer().schedule(cc,1);}
  			else {
  				Pokaz.to(getApplicationContext(),getString(R.string.emptyGooLogin));
  				}
  		 }
  		 });
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
	           
	  		 public void onClick(View v) {
	  			 // Cancel turns syncWithGoogle off, then closes with result code 1.
	  			 SharedPreferences.Editor editor = preferences.edit();
				   editor.putBoolean("syncWithGoogle", false);
				  
				   editor.commit();
	  			Intent data= new Intent();
				setResult(1, data);
				finish();
	  		 }
	  		 });
		
    }

    /**
     * Posts notification 5, which opens dragDropEvents when tapped, then broadcasts action ACT2SER
     * with the extra Action set to GetAll.
     */
    private void fillTasks(){
		
		// A fixed id, so a later notify with id 5 replaces this notification instead of adding
		// another.
		int mId         = 5;

		CharSequence contentTitle; // message title
	  	CharSequence contentText;		// message text

	  	contentTitle = "PIM Agenda Sync";
	  	contentText = "Google Task Synchronization";

	  	// Obtem o servico de notificacao
	  	NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	  	// Instancia uma nova notificacao
	  	Notification notification = new Notification(R.drawable.sync_icon, "PIM Agenda Sync", System.currentTimeMillis());	
		
	  	// Especifica que a aplicacao era ser chamada quando o usuario clicar
	  	Intent notificationIntent = new Intent(this, dragDropEvents.class);
	  	// Request code 0 with no flags, so a matching pending intent that already exists is
	  	// reused.
	  	PendingIntent contentIntent = 
	  		PendingIntent.getActivity(this, 0, notificationIntent, 0);

	  	// Registra colocando os dados adicionais na notificacao
	  	notification.setLatestEventInfo(getApplicationContext(), contentTitle, contentText, contentIntent);

	  	// Especifica o formato do LED a ser utilizado na hora da notificacao
	  	notification.ledARGB = Color.RED;
	  	// The LED blinks red, 10 ms on and 10 ms off; FLAG_SHOW_LIGHTS must be set for these LED
	  	// fields to be used.
	  	int ledOn = 10;
	  	int ledOff = 10;
	  	
	  	notification.ledOnMS = ledOn;
	  	notification.ledOffMS = ledOff;
	  		
	  	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	  	notification.defaults |= Notification.DEFAULT_LIGHTS;			
	  	// Envia a notificacao
	  	mNotificationManager.notify(mId, notification);
	  	
	  	Intent actInt = new Intent("com.lorronix.free.ACT2SER");
        actInt.putExtra("Action", "GetAll");
        this.sendBroadcast(actInt);
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with result 1 as Cancel does, but leaves syncWithGoogle unchanged; the key
		// event is still passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data= new Intent();
			setResult(1, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
 
}
