/*
 * Builds a two-table grid of project members, with leaders as principals and assigners as
 * participants. It fetches both lists through MemberModel. onCreateView locks sync on both load
 * types and requests leaders. The leader callback then requests assigners, so the two requests
 * always run in that order. After sync.check() passes, each user becomes a cell showing only its
 * id. The fragment then asks the activity for contacts, and each contact in a resulting OS_CONTACT
 * map replaces a matching id cell with a name, an avatar and a click handler.
 */
package com.zentevio.mobile.epms.member;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.IProject;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.SyncSymbal;
import com.zentevio.mobile.epms.UserInfo;
import com.zentevio.mobile.epms.domain.User;
import com.zentevio.mobile.epms.domain.UserProjectRelation;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.image.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberFrag extends BaseFragment implements OnFetchListener {
		
	/**
	 * Root of the inflated layout; add and refresh find both tables through it, so onCreateView
	 * must run before either.
	 */
	private ScrollView scrollView=null;
	private SyncSymbal sync;
	private IProject iproject;
	private ListLeader leader;
	private ListAssigner assigner;
	private List<UserProjectRelation> projectMembers=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		scrollView = (ScrollView)inflater.inflate(R.layout.l_epms_member, null);
		sync = new SyncSymbal();
		// Both types are locked so the grid is only built once the leader and the assigner results
		// have both been added.
		sync.lock(PostType.LOAD_PROJECT_LEADER, PostType.LOAD_PROJECT_ASSIGNER);
		// The hosting activity must implement IProject, or this cast throws ClassCastException.
		iproject = (IProject)getBaseActivity();
		MemberModel.getInstance().listLeadersProject(iproject.getProject().getId(),iproject.getProject().getpCreatorUid(), this);

			
		return scrollView;
	}

	@Override
	public void onFetch(int posttypeOrinal, Object obj) {
		
		PostType posttype = PostType.valueOf(posttypeOrinal);
		
		// If assigners are already cached, listAssignerOfProject calls onFetch again
		// synchronously, inside this branch, before this call reaches the check below.
		if (PostType.LOAD_PROJECT_LEADER == posttype){
			sync.add(PostType.LOAD_PROJECT_LEADER);			
			leader = (ListLeader)obj;//leaders
			
			MemberModel.getInstance().listAssignerOfProject(iproject.getProject().getId(),iproject.getProject().getpCreatorUid(), this);
		}		
		if (PostType.LOAD_PROJECT_ASSIGNER == posttype){
			sync.add(PostType.LOAD_PROJECT_ASSIGNER);	
			assigner=(ListAssigner)obj;
		}
		// The contact result is a Map whose values are UserInfo; each value is matched against the
		// id text shown in the cells.
		if (PostType.OS_CONTACT == posttype){
			List<UserInfo> users = new ArrayList<UserInfo> ();
			users.addAll(((Map)obj).values());
			if (users != null){
				for (UserInfo user : users) {
					refresh(user);
				}
			}
		}
		

		// The grid code reads leader.root and assigner.root, so both results must have arrived
		// before this check passes.
		if (sync.check()) {
			int count=0;
			if (leader.root != null){
				for (User user : leader.root){
					// The cell shows the user id for now; refresh later swaps it for the contact's
					// name.
					add("principal", String.valueOf(user.getId()));
					count++;
				}
			}
			if (count == 0){
				scrollView.findViewById(R.id.principalNull).setVisibility(View.VISIBLE);
			}
			count=0;
			if (assigner.root != null){
				// Example: leaders with ids {1,2} and assigners with ids {2,3} give principal
				// cells 1 and 2 and one participant cell, 3. Count ends at 1, so participantNull
				// stays hidden.
				for(User user:assigner.root ){
					// leaders are already listed as principals, skip them here
					boolean isLeader = false;
					if (leader.root != null){

						for (User leaderUser : leader.root) {
							if (leaderUser.getId().equals(user.getId())	) {
								isLeader = true;
								break;
							}
						}
					}
					if (!isLeader) {
						add("participant",String.valueOf(user.getId()));
						count++;
					}
				}
			}
			
			if (count ==0 ){
				scrollView.findViewById(R.id.participantNull).setVisibility(View.VISIBLE);
			}
			// sync is cleared before the contacts are requested; the OS_CONTACT branch above
			// handles the contact map that comes back.
			sync.clearSymbal();			
			getBaseActivity().getContact(this);			
		}
	}
	/**
	 * Both error paths only hide the loading alert, so the grid is not built for that response.
	 */
	@Override
	public void ohterErr(int httpCode, Exception e) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}
	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());		
	}
	
	/**
	 * Scans each row for the first cell that is not yet refreshed and whose name text equals the
	 * user's id. It fills in that cell and returns, so when the same id appears twice in one
	 * table, only the first cell is updated per call.
	 */
	public void refresh(TableLayout table, final UserInfo user ){
		final String name = user.getName();
		final String url = user.getAvatarSmall();
		final String uid = String.valueOf(user.getUserId());
		for (int i=0;i<table.getChildCount();i++){
			View child = table.getChildAt(i);
			if (child instanceof TableRow ){
				TableRow row = (TableRow)child;
				for (int j=0;j<row.getChildCount();j++){
					if (row.getChildAt(j) instanceof LinearLayout){
						LinearLayout layout = (LinearLayout)row.getChildAt(j);
						if ( layout.getTag() instanceof ViewHolder){
							final ViewHolder holder = (ViewHolder) layout.getTag();
							
							try {				
								// the name view holds the user id until the contact is resolved
								if (!holder.refreshed && holder.name.getText().toString().equals(uid)) {
									
									ThumbnailUtil.getInstance().loadImageByUrl(url,holder.image);
									
									holder.image.setOnClickListener(new View.OnClickListener() {								
										@Override
										public void onClick(View v) {
											getBaseActivity().openContact(user);
										}
									});
									
									
									holder.name.setText(name);
									holder.refreshed = true;
									return;
								}
							} catch (NumberFormatException nfe) {
								Log.i(getLogTag(), nfe.getMessage());
							}
							
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Checks the principal table first, then the participant table, updating at most one cell in
	 * each.
	 */
	public void refresh(UserInfo user ){	
		TableLayout table = (TableLayout)scrollView.findViewById(R.id.principal);
		refresh(table,user);
		table = (TableLayout)scrollView.findViewById(R.id.participant);
				
		refresh(table,user);
	}
	
	/**
	 * Any type other than "principal" goes to the participant table. The ViewHolder stored as the
	 * cell's tag is how refresh finds the cell later.
	 */
	public void add(String type, String name ){
		LinearLayout man = (LinearLayout)LayoutInflater.from(getBaseActivity()).inflate(R.layout.l_epms_member_item, null);
		
		ViewHolder holder= new ViewHolder(man);
		holder.name.setText(name);
		man.setTag(holder);
		
		TableLayout table;
		if ("principal".equals(type)) {
			table = (TableLayout)scrollView.findViewById(R.id.principal);
		} else {
			table = (TableLayout)scrollView.findViewById(R.id.participant);
		}	
				
	    // at most four members per row
	    View child = table.getChildAt(table.getChildCount()-1);
	    TableRow row;
	    if (child instanceof TableRow){
	    	row = (TableRow)child;
	    	if (row.getChildCount() >=4){
	    		row = new TableRow(getBaseActivity());
	    		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
	    				ViewGroup.LayoutParams.MATCH_PARENT,
	    				ViewGroup.LayoutParams.WRAP_CONTENT);
	    		
	    		row.setLayoutParams(lp);
	    		table.addView(row);
	    	}
	    } else {
	    	row = new TableRow(getBaseActivity());
	    	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
	    			ViewGroup.LayoutParams.MATCH_PARENT,
	    			ViewGroup.LayoutParams.WRAP_CONTENT);
	    	
	    	row.setLayoutParams(lp);
	    	table.addView(row);
	    }
	    row.addView(man);
		
	}
	
	/**
	 * Cached views of one member cell; refreshed becomes true once the contact's name and avatar
	 * have been applied.
	 */
	private final class ViewHolder{
		ImageView image;
		TextView name;
		boolean refreshed;
		public ViewHolder(View v) {
			
			this.image = (ImageView)v.findViewById(R.id.image);
			this.name = (TextView)v.findViewById(R.id.name);
			this.refreshed=false;
		}		
	}
	
}
