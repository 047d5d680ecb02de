/*
 * Binds each BeOTask in a shared list to a row that holds a checkbox and a text view, and reuses
 * recycled rows. Each row's views carry the task id in their content description, as "cb:" or
 * "tv:" followed by the id. The listeners parse that id back and look up the matching task in the
 * same list when the event happens. Toggling the checkbox broadcasts a ChangeState request for the
 * task, and tapping the text opens EditTaskActivity for it.
 */
package com.lorronix.free;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

class TaskListAdapter2 extends ArrayAdapter<BeOTask> {

	/**
	 * This is the same list the superclass was given. The listeners search it by id at event time,
	 * so they see tasks added or removed after the row was bound.
	 */
	private ArrayList<BeOTask> items;
	private Context ctx;

	public TaskListAdapter2(Context context, int textViewResourceId,
			ArrayList<BeOTask> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// A row is inflated only when no recycled view is passed in. Otherwise the old row's views
		// are rebound below with this position's task.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row, null);
		}
		BeOTask o = items.get(position);

		if (o != null) {
			final CheckBox cbListCheck = (CheckBox) v
					.findViewById(R.id.content);
			TextView tvListPos = (TextView) v.findViewById(R.id.taskContentTV);

			tvListPos.setText(o.content);             //***********nazwa zadanka
			tvListPos.setContentDescription("tv:"+String.valueOf(o.id));
			cbListCheck.setContentDescription("cb:"+String.valueOf(o.id));
			// A status of 0 leaves the box unchecked, and any other value checks it.
			cbListCheck.setChecked(o.status==0?false:true);

			cbListCheck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// the task id is stored after the "cb:" prefix of the content description
							int currID = Integer.parseInt(buttonView.getContentDescription().toString().split(":")[1]);
							// If no item has the parsed id, this fresh BeOTask is what gets sent.
							// If several items share the id, the last one in the list is used. For
							// example, the description "cb:42" splits into "cb" and "42", which
							// gives id 42.
							BeOTask tmpTask= new BeOTask();
							for(int i=0;i<items.size();i++){
								if
								(items.get(i).id == currID){
									tmpTask = items.get(i);
								}
							}
							boolean oldCheck = tmpTask.status==0?false:true;
							// The broadcast goes out only when the new check state differs from
							// the stored status. For example, checking a box whose task already
							// has status 1 sends nothing.
							if(isChecked != oldCheck){
									ctx.sendBroadcast( new Intent("com.lorronix.free.ACT2SER")
									.putExtra("com.lorronix.free.BeOTask", tmpTask)
										 .putExtra("Action", "ChangeState")
										 .putExtra("Status", isChecked));
							}
						}
					});
			
			
		      tvListPos.setOnClickListener(new View.OnClickListener()	{
		  		@Override
		  		public void onClick(View v) {
					// The same id scheme is used as for the checkbox, with the "tv:" prefix. For
					// example, "tv:7" yields id 7.
					int currID = Integer.parseInt(v.getContentDescription().toString().split(":")[1]);
					BeOTask tmpTask= new BeOTask();
					for(int i=0;i<items.size();i++){
						if
						(items.get(i).id == currID){
							tmpTask = items.get(i);
						}
					}
					Intent intent_edit = new Intent(ctx,
							EditTaskActivity.class);
					intent_edit.putExtra("com.lorronix.free.BeOTask", tmpTask);
					ctx.startActivity(intent_edit);
					
		  		}
		      });
		}
		

		return v;
	}
	
}
