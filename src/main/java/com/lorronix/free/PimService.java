/*
 * Keeps a local task database in step with a remote task service (through TasksHelper) and reports
 * the visible tasks and task lists to the rest of the app by broadcast. The receiver registered in
 * onCreate turns "Action" intents into TimerTask subclasses, and all of them run one at a time on
 * the one shared Timer thread. Most edit tasks first change the database and broadcast, so the UI
 * updates before any network call. They then call the remote service, store the id or modification
 * time it returns, and broadcast again. TTsync reconciles both sides in full. dbTaskList and
 * webLists are shared and reassigned by these tasks.
 */
package com.lorronix.free;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

public class PimService extends Service {

	DbAdapter db;
	public static final String MY_PREFS = "prefs";
	private static final String TAG = "TasksSample";
	private static Level LOGGING_LEVEL = Level.ALL;
	public static boolean gettingTasks=true;
	int PERIODYK=12;
	RemoteViews updateViews;
	public static final int REQUEST_AUTHENTICATE = 0;

	private static final String PREF = "MyPrefs";
	private static final int MENU_ACCOUNTS = 0;
	private static final String AUTH_TOKEN_TYPE = 
		"oauth2:https://www.googleapis.com/auth/tasks";
	private static final int DIALOG_ACCOUNTS = 0;
	
	AppWidgetManager manager;
	static int widgetNumber=1, periodykCount=12;
	static boolean forceUpdateWidget=false;
	Toast myToast;
	DateFormat format;
	ComponentName thisWidget;

	ArrayList<AgendaEvent> mainCalList = new ArrayList<AgendaEvent>();
	ArrayList<AgendaEvent> mainCalRepList = new ArrayList<AgendaEvent>();
	ArrayList<AgendaEvent> mainTaskList = new ArrayList<AgendaEvent>();
	 
	
	Timer timer;
	TT timerTask;
	TTadd timerTaskAdd;
	TTclear timerTaskClear;
	TTdelete timerTaskDelete;
	TTstatus timerTaskStatus;
	TTgetDB getDBTask;
	TTedit timerTaskEdit;

	TTsync syncTask;
	
	private TaskActionReceiver myReceiver;

	BeOTask tsk;
	String pass, user;
	boolean status;
	ArrayList<BeOTask> taskList;
	/**
	 * Snapshot of the database rows most recently read by a timer task; each task reassigns it
	 * before broadcasting it.
	 */
	ArrayList<BeOTask> dbTaskList;
	ArrayList<BeOTask> dbTaskListForToday;
	ArrayList<BeOTask> webTaskList;
	/**
	 * Remote task lists sent with every broadcast; replaced only when TTsync finishes with the
	 * lists fetched from the web.
	 */
	ArrayList<BeOTaskList> webLists = new ArrayList<BeOTaskList>();
	ArrayList<AgendaEvent> toWidgetList = new ArrayList<AgendaEvent>();
	ArrayList<AgendaEvent> toWidgetListOld = new ArrayList<AgendaEvent>();
	int i=0;
	boolean busy = false;
	String list_id = "";
	
	int wait=0;
	static final String DAY_SEPARATOR_COLOR = "9bc225";
	static int numberOfShownDays=10;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound, only started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		myReceiver = new TaskActionReceiver();
		IntentFilter intentFilter = new IntentFilter("com.lorronix.free.ACT2SER");
		IntentFilter intentFilter2 = new IntentFilter("com.lorronix.free.ADD2SER");
		IntentFilter intentFilter3 = new IntentFilter("com.lorronix.free.EDT2SER");
		IntentFilter intentFilter4 = new IntentFilter("com.lorronix.free.CLR2SER");
		IntentFilter intentFilter5 = new IntentFilter("com.lorronix.free.DEL2SER");
		
		registerAppReceiver(myReceiver, intentFilter);
		registerAppReceiver(myReceiver, intentFilter2);
		registerAppReceiver(myReceiver, intentFilter3);
		registerAppReceiver(myReceiver, intentFilter4);
		registerAppReceiver(myReceiver, intentFilter5);
		
		timer = new Timer();
		
		TTgetDB getDB = new TTgetDB();
		timer.schedule(getDB, 1);
		
		format = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());

		manager = AppWidgetManager.getInstance(this);
		
		// Seeds one "@default" list so broadcasts and TTclear have a list to use before the first
		// sync replaces webLists.
		BeOTaskList tmpTaskList=new BeOTaskList();
		tmpTaskList.id="@default";
		tmpTaskList.name="Default list";
		webLists.add(tmpTaskList);
		
		// The startup reload and sync go on the same Timer, so they never overlap with the tasks
		// the receiver puts on it: all of them read and reassign dbTaskList and webLists.
		TTgetDB getDBTask = new TTgetDB();
		timer.schedule(getDBTask, 1);
		
		
		syncTask = new TTsync();
		timer.schedule(syncTask, 1);
		

	}
			
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
				
		}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(myReceiver);
		// cancel() discards scheduled tasks; a task that is already running still runs to its end.
		timer.cancel();
		super.onDestroy();
	}
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The receiver gets no broadcasts from other apps: from API 33 by the flag, before it by
		// the app's signature permission, which only the app's own senders hold.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".permission.BROADCAST", null);
		}
	}
	
	private void sendMsg(ArrayList<BeOTask> taskl, ArrayList<BeOTaskList> taskll) {
		// setPackage limits delivery to receivers inside this app.
		Intent intent = new Intent("com.lorronix.free.SER2ACT")
			.putParcelableArrayListExtra("com.lorronix.free.BeOTask", taskl)
			.putParcelableArrayListExtra("com.lorronix.free.BeOTaskList", taskll)
			.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	/**
	 * Same payload as sendMsg, plus Action "SendList", which marks the end of a full sync or
	 * clear.
	 */
	private void sendMsgDialogOff(ArrayList<BeOTask> taskl, ArrayList<BeOTaskList> taskll) {
		Intent intent = new Intent("com.lorronix.free.SER2ACT")
			.putParcelableArrayListExtra("com.lorronix.free.BeOTask", taskl)
			.putParcelableArrayListExtra("com.lorronix.free.BeOTaskList", taskll)
			.putExtra("Action","SendList")
			.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	/**
	 * Unlike the other tasks, reads every row with getAllTasks instead of only the visible ones.
	 */
	public class TT extends TimerTask {
		@Override
		public void run() {
			try {
				DbAdapter dbTT=new DbAdapter(getApplicationContext());
				dbTT.open();
				dbTaskList=dbTT.getAllTasks();
				dbTT.close();
				sendMsg(dbTaskList, webLists);
			}catch(Exception e) {
				Loguj.to("Blad pobierania z bazy2 "+e);
			}
		}
	}
	
	public class TTadd extends TimerTask {
		BeOTask tsk;
		public TTadd(BeOTask tskk) {
			tsk=tskk;
		}
		
		@Override
		public void run() {
			try {
				DbAdapter dbA=new DbAdapter(getApplicationContext());
				dbA.open();
				// The row is stored first with the current time and no remote id, so the new task
				// shows at once even if the network call below fails.
				int id=(int)dbA.insertTask(tsk.content, tsk.status, tsk.webID, tsk.listID, Calendar.getInstance().getTimeInMillis(), tsk.notes, tsk.date, 0);
				dbTaskList=dbA.getVisibleTasks();
				dbA.close();
				sendMsg(dbTaskList, webLists);
				String []retData;
				TasksHelper th = new TasksHelper(getApplicationContext());
				retData=th.add(tsk, tsk.listID);
				// th.add returns the new remote id at index 0 and its modification time as a
				// decimal string at index 1; a non-numeric value throws here, and the row keeps
				// the insert-time values set above.
				Long lastMod = Long.parseLong(retData[1]);
				String webID=retData[0];
				dbA.open();
				dbA.updateTask(id, tsk.content, tsk.status, webID, tsk.listID, lastMod, tsk.notes, tsk.date, 0); 
				dbTaskList=dbA.getVisibleTasks();
				dbA.close();
				sendMsg(dbTaskList, webLists);
			}catch(Exception e) {
				Loguj.to("Blad dodawania "+e);
			}
		}
	}
	public class TTgetDB extends TimerTask {

		@Override
		public void run() {
			try {
				DbAdapter dbA=new DbAdapter(getApplicationContext());
				dbA.open();
				dbTaskList=dbA.getVisibleTasks();
				dbA.close();
				sendMsg(dbTaskList, webLists);
			}catch(Exception e) {
				Loguj.to("Blad pobierania z bazy "+e);
			}
		}
		
	}

	public class TTsync extends TimerTask {
		/**
		 * Linear search by webID; returns the first matching index, or -1 when none matches.
		 */
		public int findTaskOnList(String wID, ArrayList<BeOTask> tskList) {
			for(int i=0; i<tskList.size(); i++) {
				if(tskList.get(i).webID.compareTo(wID)==0)
					return i;
			}
			return -1;
		}
		
		@Override
		public void run() {
			// An exception ends the sync here but is caught, so the shared Timer thread keeps
			// running.
			try {
				TasksHelper th = new TasksHelper(getApplicationContext());
			
				DbAdapter dbA=new DbAdapter(getApplicationContext());
			
				dbA.open();
				dbTaskList=dbA.getVisibleTasks();
				dbA.close();
				sendMsg(dbTaskList, webLists);
				webTaskList = th.getTasksFromWeb();
				// An empty remote result ends the sync before any local row is pushed, deleted or
				// inserted.
				if(webTaskList.size()<=0)
					return;
			
				for(int i=0; i<dbTaskList.size(); i++) {
					BeOTask tmpTsk=dbTaskList.get(i);
					// A row with no webID has never reached the server: it is added there, edited
					// once, and the lastMod from that edit is stored locally.
					if(dbTaskList.get(i).webID==null) { //znaczy ze nie ma jeszcze tego na serwie

						tmpTsk = dbTaskList.get(i);
						String []retData;
						retData=th.add(tmpTsk,tmpTsk.listID);
						String webID=retData[0];
						Long lastMod = Long.parseLong(retData[1]);
						tmpTsk.webID=webID;
						if(tmpTsk.status>0) {
						}
						lastMod = th.edit(tmpTsk);
						dbA.open();
						dbTaskList.get(i).webID=tmpTsk.webID;
						dbA.updateTask(tmpTsk.id, tmpTsk.content, tmpTsk.status, tmpTsk.webID, tmpTsk.listID, lastMod, tmpTsk.notes, tmpTsk.date, 0);
						dbA.close();
					}
					else { //jesli jednak nie znaleziono w sieci, to usun z bazy
						// A row whose webID is missing from the web list was removed remotely, so
						// it is deleted locally.
						dbA.open();
						if (findTaskOnList(dbTaskList.get(i).webID, webTaskList)<0) {
							dbA.deleteTask(dbTaskList.get(i).id);
						}	
						dbA.close();
					}

					// Rows marked deleted by TTdelete are deleted remotely and then locally; this
					// also retries a remote delete that failed earlier.
					if(dbTaskList.get(i).deleted==1) { //jesli usuniete to usun i lokalnie i z serwera :)
						tmpTsk = dbTaskList.get(i);
						th.delete(tmpTsk);
						dbA.open();
						dbA.deleteTask(tmpTsk.id);
						dbA.close();
					}
				
				}
			
				for(int i=0; i<webTaskList.size(); i++) {
					BeOTask tmpTsk = webTaskList.get(i);
					// Matching is by webID against the local snapshot read at the start of run().
					int tmpID = findTaskOnList(tmpTsk.webID, dbTaskList);
					if(tmpID>=0) {
						//znaleziono - sprawdz datę ostatniej modyfikacji
						BeOTask tmpTsk2=dbTaskList.get(tmpID);
						// The newer side wins: for example, remote lastMod 2000 against local 1500
						// copies the remote fields into the local row with 2000. The reverse case
						// pushes the local row and stores the time the server returns.
						if(tmpTsk.lastMod!=tmpTsk2.lastMod) { //zaktualizuj wzgledem tego, ktory jest nowszy
							if(tmpTsk.lastMod>tmpTsk2.lastMod) {
								dbA.open();
								dbA.updateTask(tmpTsk2.id, tmpTsk.content, tmpTsk.status, tmpTsk.webID, tmpTsk.listID, tmpTsk.lastMod, tmpTsk.notes, tmpTsk.date, 0);
								dbA.close();
							}else {
							
								Long lastMod= th.edit(tmpTsk2);
								dbA.open();
								dbA.updateTask(tmpTsk2.id, tmpTsk2.content, tmpTsk2.status, tmpTsk2.webID, tmpTsk2.listID, lastMod, tmpTsk2.notes, tmpTsk2.date, 0);
								dbA.close();
							}
						}
					}
				
					else { //dodaj do bazy
						dbA.open();
						// Remote tasks with no local match are inserted with the server's own
						// lastMod, so the next sync finds the two equal.
						dbA.insertTask(tmpTsk.content, tmpTsk.status, tmpTsk.webID, tmpTsk.listID, tmpTsk.lastMod, tmpTsk.notes, tmpTsk.date, 0);
						dbA.close();
					}
				}
				dbA.open();
				ArrayList<BeOTask> dbtl=dbA.getVisibleTasks();
				// The task lists are fetched only after the task rows are reconciled, and the
				// result is sent with the "SendList" marker.
				webLists=th.getListsFromWeb();
				sendMsgDialogOff(dbtl, webLists);
				dbA.close();			
			}catch(Exception e) {
				Loguj.to("Blad synchronizacji "+e);
			}
		}
		
	}
	
	public class TTstatus extends TimerTask{
		
		BeOTask tsk;
		boolean status;
		public TTstatus(BeOTask tskk) {
			tsk=tskk;
		}

		@Override
		public void run() {
			try {
				DbAdapter dbA=new DbAdapter(getApplicationContext());
				dbA.open();
				// The local change is saved with the current time first, so the UI shows the new
				// state before the network call.
				dbA.updateTask(tsk.id, tsk.content, tsk.status, tsk.webID, tsk.listID, Calendar.getInstance().getTimeInMillis(), tsk.notes, tsk.date, 0);
				dbTaskList=dbA.getVisibleTasks();

				dbA.close();
				sendMsg(dbTaskList, webLists);
				TasksHelper th = new TasksHelper(getApplicationContext());
				Loguj.to(tsk.date);
				// Storing the server's returned lastMod makes the local and remote times equal, so
				// the next TTsync leaves this row alone.
				Long lastMod = th.edit(tsk);
				dbA.open();
				dbA.updateTask(tsk.id, tsk.content, tsk.status, tsk.webID, tsk.listID, lastMod, tsk.notes, tsk.date, 0);
				dbTaskList=dbA.getVisibleTasks();

				dbA.close();
				sendMsg(dbTaskList, webLists);
				
			}catch(Exception e) {
				Loguj.to("Blad zmiany statusu "+e);
			}
		}
		
	}
	
	public class TTedit extends TimerTask {

		BeOTask tsk;
		String lst;
		
		public TTedit(BeOTask tskk) {
			tsk=tskk;
		}
		
		@Override
		public void run() {
			try {
				DbAdapter dbA=new DbAdapter(getApplicationContext());
				dbA.open();
				dbA.updateTask(tsk.id, tsk.content, tsk.status, tsk.webID, tsk.listID, Calendar.getInstance().getTimeInMillis(), tsk.notes, tsk.date, 0);
										
				dbTaskList=dbA.getVisibleTasks();
				dbA.close();
				
				sendMsg(dbTaskList, webLists);
				TasksHelper th = new TasksHelper(getApplicationContext());
				// Same two-phase pattern as TTstatus: local save and broadcast, then a remote edit
				// whose lastMod replaces the local time.
				Long lastMod = th.edit(tsk);
				dbA.open();
				dbA.updateTask(tsk.id, tsk.content, tsk.status, tsk.webID, tsk.listID, lastMod, tsk.notes, tsk.date, 0);
				dbTaskList=dbA.getVisibleTasks();
				dbA.close();
				sendMsg(dbTaskList, webLists);
				
			}catch(Exception e) {
				Loguj.to("Blad edycji: "+e);
			}
		}
		
		
	}
	
	private class TaskActionReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context contextt, Intent inte) {
			getSharedPreferences(MY_PREFS,MODE_PRIVATE);
			// Runs on the main thread and only schedules work; intents without an "Action" extra
			// are ignored, and each action string is tested on its own.
			if(inte.getStringExtra("Action")!=null) {
				String act=inte.getStringExtra("Action");
				if(act.compareTo("ChangeState")==0) {
					// tsk and status are service fields, overwritten by each incoming intent
					// before the task object captures tsk.
					tsk=inte.getParcelableExtra("com.lorronix.free.BeOTask");
					status=inte.getBooleanExtra("Status", false);
					tsk.status=(status)?1:0;
					timerTaskStatus=new TTstatus(tsk);
					timer.schedule(timerTaskStatus, 1);
				}
				if(act.compareTo("GetAll")==0) {
					syncTask=new TTsync();
					timer.schedule(syncTask, 1);
				}
				if(act.compareTo("GetAllOnlyDB")==0) {
					getDBTask=new TTgetDB();
					timer.schedule(getDBTask, 1);
				}
				if(act.compareTo("Add")==0) {
					tsk=inte.getParcelableExtra("com.lorronix.free.BeOTask");
					// The list id "to_main" is stored as "@default".
					if(tsk.listID.compareTo("to_main")==0)
						tsk.listID="@default";
					
					timerTaskAdd=new TTadd(tsk);
					timer.schedule(timerTaskAdd,1);
				}
				if(act.compareTo("Edit")==0) {
					tsk=inte.getParcelableExtra("com.lorronix.free.BeOTask");
					timerTaskEdit=new TTedit(tsk);
					timer.schedule(timerTaskEdit,1);
				}
				if(act.compareTo("ClearFinished")==0) {
					// The clear and a full sync are both put on the timer, so the sync runs only
					// after no other task holds the thread.
					timerTaskClear = new TTclear();
					timer.schedule(timerTaskClear,1);
					syncTask=new TTsync();
					timer.schedule(syncTask, 1);
				}
				if(act.compareTo("Delete")==0) {
					tsk=inte.getParcelableExtra("com.lorronix.free.BeOTask");
					timerTaskDelete = new TTdelete(tsk);
					timer.schedule(timerTaskDelete,1);
                }
			}
		}
	}
	
	public class TTdelete extends TimerTask {

		BeOTask tsk;
		String lst;
		
		public TTdelete(BeOTask tskk) {
			tsk=tskk;
		}
		
		@Override
		public void run() {
			try {
				DbAdapter dbA=new DbAdapter(getApplicationContext());
				dbA.open();
				// Only marks the row; if the remote delete below fails, the mark stays and TTsync
				// deletes the row on both sides later.
				dbA.markTaskDeleted(tsk.id);
				dbA.close();
				
				dbA.open();
				dbTaskList=dbA.getVisibleTasks();
				dbA.close();
				
				sendMsg(dbTaskList, webLists);
				TasksHelper th = new TasksHelper(getApplicationContext());
				th.delete(tsk);
			}catch(Exception e) {
				Loguj.to("Blad usuwania "+e);
			}
		}
		
		
	}
	
	public class TTclear extends TimerTask {

		BeOTask tsk;
		String lst;
				
		@Override
		public void run() {
			try {
				DbAdapter dbA=new DbAdapter(getApplicationContext());
				dbA.open();
				dbA.clearFinished();
				dbA.close();
				TasksHelper th = new TasksHelper(getApplicationContext());
				// Clears finished tasks remotely in each list currently in webLists, which is only
				// "@default" until a sync has replaced it.
				for (BeOTaskList list : webLists)
					th.clearFinished(list.id);
									
				dbA.open();
				ArrayList<BeOTask> tmpVis=dbA.getVisibleTasks();
				dbTaskList=dbA.getVisibleTasks();
				dbA.close();
				
				sendMsgDialogOff(tmpVis, webLists);
				busy = true;
				busy =false;
			}catch(Exception e) {
				Loguj.to("Blad clear "+e);
			}
		}
	}
}
