// Stand-in for the Google Tasks API v1 client library: a task list resource.
package com.google.api.services.tasks.v1.model;

/**
 * Lacks the service's updated and etag fields.
 */
public class TaskList {

	public String id;
	public String title;
}
