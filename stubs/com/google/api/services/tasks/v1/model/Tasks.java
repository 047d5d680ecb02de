// Stand-in for the Google Tasks API v1 client library: the answer of tasks.list.
package com.google.api.services.tasks.v1.model;

import java.util.List;

/**
 * Has no nextPageToken, unlike the service's answer.
 */
public class Tasks {

	/** null when the list has no visible tasks, as the service sends it. */
	public List<Task> items;
}
