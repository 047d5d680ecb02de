// Stand-in for the Google Tasks API v1 client library: a task resource.
package com.google.api.services.tasks.v1.model;

/**
 * Lacks the service's parent, position, etag and links fields.
 */
public class Task {

	public String id;
	public String title;
	public String notes;
	/** "needsAction" or "completed". */
	public String status;
	/** RFC 3339 timestamps, as the service sends them. */
	public String due;
	public String completed;
	public String updated;
	/** Set by the service when the task is cleared from its list. */
	public Boolean hidden;
}
