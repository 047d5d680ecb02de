// Stand-in for the Google Tasks API v1 client library together with the web task service it
// talks to. The service is kept in memory in static state, so every Tasks client in the process
// sees the same lists and tasks. Transport, credentials and keys are taken and not used.
package com.google.api.services.tasks.v1;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.google.api.services.tasks.v1.model.TaskLists;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class Tasks {

	// The service's store: lists in order, and the tasks of each list by list id.
	private static final List<TaskList> LISTS = new ArrayList<TaskList>();
	private static final Map<String, List<Task>> TASKS = new HashMap<String, List<Task>>();

	static {
		TaskList list = new TaskList();
		list.id = newId();
		list.title = "Default List";
		LISTS.add(list);
		TASKS.put(list.id, new ArrayList<Task>());
	}

	public String accessKey;
	public final Tasklists tasklists = new Tasklists();
	public final TasksOperations tasks = new TasksOperations();

	public Tasks(HttpTransport transport, HttpRequestInitializer httpRequestInitializer,
			JsonFactory jsonFactory) {
	}

	public void setApplicationName(String applicationName) {
	}

	/** A call to the service; execute() runs it. */
	public abstract static class Request<T> {
		public abstract T execute() throws IOException;
	}

	public class Tasklists {

		public Request<TaskLists> list() {
			return new Request<TaskLists>() {
				public TaskLists execute() {
					synchronized (LISTS) {
						TaskLists result = new TaskLists();
						result.items = new ArrayList<TaskList>();
						for (TaskList l : LISTS) {
							TaskList c = new TaskList();
							c.id = l.id;
							c.title = l.title;
							result.items.add(c);
						}
						return result;
					}
				}
			};
		}
	}

	public class TasksOperations {

		/** Visible tasks of the list; items is null when there are none. */
		public Request<com.google.api.services.tasks.v1.model.Tasks> list(final String tasklist) {
			return new Request<com.google.api.services.tasks.v1.model.Tasks>() {
				public com.google.api.services.tasks.v1.model.Tasks execute() throws IOException {
					synchronized (LISTS) {
						List<Task> items = new ArrayList<Task>();
						// Returns every visible task in one answer with no page token, whereas the
						// service splits long lists into pages.
						for (Task t : tasksOf(tasklist)) {
							if (t.hidden == null || !t.hidden)
								items.add(copy(t));
						}
						com.google.api.services.tasks.v1.model.Tasks result = new com.google.api.services.tasks.v1.model.Tasks();
						result.items = items.isEmpty() ? null : items;
						return result;
					}
				}
			};
		}

		public Request<Task> insert(final String tasklist, final Task content) {
			return new Request<Task>() {
				public Task execute() throws IOException {
					synchronized (LISTS) {
						Task stored = copy(content);
						stored.id = newId();
						stamp(stored);
						tasksOf(tasklist).add(stored);
						return copy(stored);
					}
				}
			};
		}

		public Request<Task> get(final String tasklist, final String taskId) {
			return new Request<Task>() {
				public Task execute() throws IOException {
					synchronized (LISTS) {
						return copy(find(tasklist, taskId));
					}
				}
			};
		}

		/** Replaces the stored task with a copy of content. */
		public Request<Task> update(final String tasklist, final String taskId, final Task content) {
			return new Request<Task>() {
				public Task execute() throws IOException {
					synchronized (LISTS) {
						List<Task> list = tasksOf(tasklist);
						int i = list.indexOf(find(tasklist, taskId));
						Task stored = copy(content);
						stored.id = taskId;
						stamp(stored);
						list.set(i, stored);
						return copy(stored);
					}
				}
			};
		}

		public Request<Void> delete(final String tasklist, final String taskId) {
			return new Request<Void>() {
				public Void execute() throws IOException {
					synchronized (LISTS) {
						// Removes the task outright, whereas the service keeps it marked as
						// deleted.
						tasksOf(tasklist).remove(find(tasklist, taskId));
						return null;
					}
				}
			};
		}

		/** Hides the list's completed tasks from later list calls. */
		public Request<Void> clear(final String tasklist) {
			return new Request<Void>() {
				public Void execute() throws IOException {
					synchronized (LISTS) {
						for (Task t : tasksOf(tasklist)) {
							if ("completed".equals(t.status)) {
								t.hidden = Boolean.TRUE;
								stamp(t);
							}
						}
						return null;
					}
				}
			};
		}
	}

	// "@default" names the first list.
	private static List<Task> tasksOf(String tasklist) throws IOException {
		String id = "@default".equals(tasklist) ? LISTS.get(0).id : tasklist;
		List<Task> list = TASKS.get(id);
		if (list == null)
			throw new IOException("404 Not Found: task list " + tasklist);
		return list;
	}

	private static Task find(String tasklist, String taskId) throws IOException {
		for (Task t : tasksOf(tasklist)) {
			if (t.id.equals(taskId))
				return t;
		}
		throw new IOException("404 Not Found: task " + taskId);
	}

	// Sets updated to now, status to needsAction if unset, and completed as the service keeps it
	// for the status.
	private static void stamp(Task t) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String now = format.format(new Date());
		t.updated = now;
		if (t.status == null)
			t.status = "needsAction";
		if (!"completed".equals(t.status))
			t.completed = null;
		else if (t.completed == null)
			t.completed = now;
	}

	private static Task copy(Task t) {
		Task c = new Task();
		c.id = t.id;
		c.title = t.title;
		c.notes = t.notes;
		c.status = t.status;
		c.due = t.due;
		c.completed = t.completed;
		c.updated = t.updated;
		c.hidden = t.hidden;
		return c;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
