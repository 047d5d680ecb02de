// Stand-in for the Google Tasks API v1 client library: the answer of tasklists.list.
package com.google.api.services.tasks.v1.model;

import java.util.List;

/**
 * Has no nextPageToken, so there is never a further page.
 */
public class TaskLists {

	public List<TaskList> items;
}
