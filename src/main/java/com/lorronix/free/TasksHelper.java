/*
 * Wraps the Google Tasks API client for the app. The constructor builds the Tasks service, takes
 * the device's first "com.google" account, and asynchronously requests an OAuth2 token for the
 * tasks scope. The static SERVICE_READY_TO_GO flag is set when that token arrives and cleared
 * whenever the token is discarded; add polls it, while the other calls use the service directly.
 * The methods convert between BeOTask and the API Task. Status 1 maps to "completed", a yyyyMMdd
 * integer maps to the due string, and the server's "updated" time becomes a millisecond lastMod. A
 * 401 response sends handleException back through gotAccount to fetch a new token.
 */
package com.lorronix.free;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TasksHelper {

	/**
	 * Both connect and disconnect ignore their inputs and return 1.
	 */
	public int connect(String un, String pw, Context ctx) {
		return 1;
	}

	public int disconnect() {
		return 1;
	}

	private static final String TAG = "mdk.msg";
	static final String API_KEY = "YOUR_API_KEY";
	private static Level LOGGING_LEVEL = Level.ALL;
	/**
	 * This flag is shared by all instances. gotAccount(Account) sets it to true, and synchronize
	 * sets it to false once the fetch has finished.
	 */
	public static boolean gettingTasks = true;
	private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
	
	/**
	 * This holds the bearer token for every request. It starts with none until the token callback
	 * stores one.
	 */
	GoogleAccessProtectedResource accessProtectedResource = new GoogleAccessProtectedResource(
			null);
	
	
	private static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/tasks";
	private static final String PREF = "MyPrefs";
	private static final int DIALOG_ACCOUNTS = 0;
	private static final int MENU_ACCOUNTS = 0;
	
	public GoogleAccountManager accountManager;

	Context ctx = null;
	public TasksHelper(Context ctx_) {
		ctx = ctx_;
		service = new Tasks(transport, accessProtectedResource, new JacksonFactory());
		service.accessKey = API_KEY;
		service.setApplicationName("Google-TasksSample/1.0");
		accountManager = new GoogleAccountManager(ctx);
		Logger.getLogger("com.google.api.client").setLevel(LOGGING_LEVEL);
		// This call must come after accountManager is created, because gotAccount uses it to
		// invalidate the current token.
		gotAccount(true);

	}

	/**
	 * The boolean is not read. Each call takes the first Google account, invalidates and clears
	 * the current token, drops the ready flag, and then requests a fresh token.
	 */
	void gotAccount(boolean tokenExpired) {
		account = AccountManager.get(ctx).getAccountsByType("com.google")[0];
		Loguj.to("KONTO!!!!!!!!:"+account.name);
		if (account != null) {
			accountManager.invalidateAuthToken(accessProtectedResource
					.getAccessToken());
			accessProtectedResource.setAccessToken(null);
			SERVICE_READY_TO_GO = false;
			gotAccount(account);
		}
	}

	public static final int REQUEST_AUTHENTICATE = 0;
	Account account;

	/**
	 * The token request is asynchronous, so no token is set when this method returns. The callback
	 * stores it later and only then sets SERVICE_READY_TO_GO.
	 */
	void gotAccount(Account account) {
		gettingTasks = true;

	//	 Obtain a token from the account that we selected
	   accountManager.manager.getAuthToken(account,
	   AUTH_TOKEN_TYPE, true, new
	   AccountManagerCallback<Bundle>() {
		   	
	   @Override
	   public void run(AccountManagerFuture<Bundle> future) {
	   try {
	   // If the user has authorized your application to use the tasks API
	   // a token is available.
	   Bundle bundle = future.getResult();
	   // If the user has not yet granted access, the result holds an intent for the consent screen
	   // instead of a token. In that case no token is stored and the flag stays false.
	   if (bundle.containsKey(AccountManager.KEY_INTENT)) {
	   Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
	   // ctx is no activity, so the user's consent screen starts in a task of its own
	   intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
	   ctx.startActivity(intent);
	   } else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
	   accessProtectedResource.setAccessToken(bundle
	   .getString(AccountManager.KEY_AUTHTOKEN));
	   SERVICE_READY_TO_GO = true;
	   }
	    } catch (Exception e) {
	   handleException(e);
	   }
	   }
	   }, null);
	}
	
	/**
	 * Static: cleared whenever an instance clears its token, and set when that instance gets a new
	 * one.
	 */
	static  boolean SERVICE_READY_TO_GO = false;
	
	/**
	 * A 401 status releases the response and restarts authentication without logging through
	 * Log.e. Every other exception is logged with its message.
	 */
	void handleException(Exception e) {
		e.printStackTrace();
		if (e instanceof HttpResponseException) {
			HttpResponse response = ((HttpResponseException) e).response;
			int statusCode = response.statusCode;
			try {
				response.ignore();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (statusCode == 401) {
				
				gotAccount(true);
				Loguj.to("401!!!!!!!!!!!!");
				return;
			}
		}
		Log.e(TAG, e.getMessage(), e);
	}

	public Tasks service;

	public ArrayList<BeOTask> taskList;

	
	/**
	 * For each task list, this maps every task in it to a BeOTask. Each list's task query is
	 * executed three times: for the null check, the log and the loop. An IOException ends the
	 * whole walk, and the tasks gathered so far are returned.
	 */
	public ArrayList<BeOTask> getTasksFromWeb() {
		ArrayList<BeOTask> taskList = new ArrayList<BeOTask>();
		try {
			for (TaskList list : service.tasklists.list().execute().items) {
				if(service.tasks.list(list.id).execute().items==null){
					Loguj.to("Pusta lista");
				}
				else{
					
					List<Task> tmp = service.tasks.list(list.id).execute().items;
					Loguj.to(tmp);
					for (Task task : service.tasks.list(list.id).execute().items) {
					BeOTask ourTask = new BeOTask();
					ourTask.webID = task.id;
					ourTask.content = task.title;
					ourTask.notes = task.notes;
					// Only the exact status "completed" gives 1. Any other status gives 0.
					ourTask.status = task.status.compareTo("completed")==0?1:0;
					if(task.due != null){
						// due date as yyyyMMdd
						String subs = task.due.substring(0,10);
						subs = subs.replaceAll("-", "");
						ourTask.date = Integer.parseInt(subs);
					}
					else{
					// Zero means no due date, and add and edit read it the same way.
					ourTask.date = 0;
					}
					ourTask.listID = list.id;
					
					
					//date
					String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
					// 'Z' is quoted as a literal, so the format is set to UTC, the server's time.
					// If parsing fails, lastMod keeps its prior value.
					SimpleDateFormat format = new SimpleDateFormat(pattern);
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date;
					try {
						date = format.parse(task.updated);
		
						ourTask.lastMod = date.getTime();
					} catch (Exception e) {
					Loguj.toW(e);
					}
					
					Loguj.toW(ourTask.toString());
					taskList.add(ourTask);
				}
				}
				
			}
		} catch (IOException e) {
			handleException(e);
		}
		return taskList;
		
	}



	/**
	 * Returns 1 on success and -1 on any exception.
	 */
	public int delete(BeOTask task) {
		try {
			service.tasks.delete(task.listID, task.webID).execute();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 1;
	}



	/**
	 * Returns the new task's web id and its server update time in milliseconds as a string. On
	 * failure, both entries stay null. The do-while sleeps at least one second and then polls each
	 * second until a token is ready, so it blocks its thread.
	 */
	public String[] add(BeOTask tsk, String lst) {
		
		String[] result = new String[2];
		
		try {
			// wait until an auth token has been obtained
			do {
				 SystemClock.sleep(1000);
			} while(!SERVICE_READY_TO_GO);
			Task task = new Task();
			task.title = tsk.content;
			task.notes = tsk.notes;
			task.status = tsk.status==1?"completed":"needsAction";
			
			if(tsk.status==0) {
				task.completed = null;
			}
						
			//date
			String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			
			// For YYYYMMDD, the first four digits give the year, the next two the month and the
			// last two the day. The month is reduced by one because Calendar months count from
			// zero, and the time is set to 23:59:59.
			if(tsk.date > 0){
				Calendar cal = Calendar.getInstance();
		        String startDateStr = String.valueOf(tsk.date);
		        int year = Integer.parseInt(startDateStr.substring(0, 4));
		        int month = Integer.parseInt(startDateStr.substring(4, 6));
		        int day = Integer.parseInt(startDateStr.substring(6, 8));
		        cal.set(year, month-1, day, 23, 59, 59);
		        long startDateMilis = cal.getTimeInMillis();

		        Date date = new Date(startDateMilis);
		        // No time zone has been set on the format yet, so this due string is written in
		        // local time followed by a literal Z.
		        String startDateString = format.format(date);
				task.due = startDateString;
			}
			
			Task resultTask = service.tasks.insert(lst, task).execute();
			result[0] = resultTask.id;
			// This stays 0 if the server time cannot be parsed.
			Long lastMod = 0l;
			
			try {
				// the due date above is local; the server's update time is UTC
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date date = format.parse(resultTask.updated);
	
				lastMod = date.getTime();
			} catch (Exception e) {
			Loguj.toW(e);
			}
			result[1] = String.valueOf(lastMod);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}


	/**
	 * Asks the server to clear completed tasks from list lst. Returns 1 on success and -1 on any
	 * exception.
	 */
	public int clearFinished(String lst) {
		try {
			service.tasks.clear(lst).execute();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 1;
	}


	/**
	 * Fetches the server's copy of the task, overwrites its status, title, notes and due date, and
	 * sends it back. Returns the server's update time in milliseconds, 0 if that time cannot be
	 * parsed, or -1 if a request fails.
	 */
	public long edit(BeOTask task) {
		long result = 0l;
		try {
				Loguj.to("listid:"+task.listID+" WEBID:"+task.webID);
				Task taskNew = service.tasks.get(task.listID, task.webID).execute();
				taskNew.status = task.status==1?"completed":"needsAction";
				if(task.status==0) {
					taskNew.completed = null;
				}
				Loguj.to("SUKCES");
				taskNew.title = task.content;
				taskNew.notes = task.notes;
				//date
				String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				try {
					// A date of 0 clears the due date on the server copy.
					if(task.date == 0) {
						taskNew.due = null;
					}
					else{
					String yearStr = String.valueOf(task.date).substring(0, 4);
					String monthStr = String.valueOf(task.date).substring(4, 6);
					String dayStr = String.valueOf(task.date).substring(6, 8);
					// This Date constructor expects the year minus 1900 and a zero-based month,
					// and it gives local midnight of that day.
					Date date = new Date(Integer.parseInt(yearStr)-1900, Integer.parseInt(monthStr)-1, Integer.parseInt(dayStr));
					taskNew.due = format.format(date);
					
					} 
					
				} catch (Exception e) {
				Loguj.toW(e);
				}
				Task res = service.tasks.update(task.listID, task.webID, taskNew).execute();
				try {
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date = format.parse(res.updated);
	
					result = date.getTime();
				} catch (Exception e) {
				Loguj.toW(e);
				}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return result;
	}


	/**
	 * Stores the fetched tasks in the taskList field and only then clears gettingTasks.
	 */
	public void synchronize() {
		taskList = getTasksFromWeb();	
		gettingTasks = false;
	}



	/**
	 * An IOException returns whatever lists were collected before it, which may be none.
	 */
	public ArrayList<BeOTaskList> getListsFromWeb() {
		ArrayList<BeOTaskList> result = new ArrayList<BeOTaskList>();
		try {
			for (TaskList list : service.tasklists.list().execute().items) {
				BeOTaskList tmpList = new BeOTaskList();
				tmpList.id = list.id;
				tmpList.name = list.title;
				result.add(tmpList);
			}
		} catch (IOException e) {
			Loguj.toW("Brak list");
		}
		return result;
	}

}
