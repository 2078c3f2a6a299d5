/*
 * Shows one server page of received letters in an expandable list, with paging buttons,
 * pull-to-refresh and a search box. letterData asks for page currentPage and doSearch asks for up
 * to searchCount matches; both enqueue Retrofit calls whose success handler passes the list to
 * addData, which rebuilds groups and the adapter and dismisses the loading dialog. A paging
 * response shows the next, previous and home controls and hides more-results, while a search
 * response does the reverse. reloadOnResume turns true after the first finished request, so that
 * each later onResume fetches the current page again.
 */
package com.weltarix.kartabl_class;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.network.RequestManager;
import com.weltarix.network.cartable.ReceivedLetter;
import com.weltarix.pafcoapp.R;
import com.weltarix.utilities.Cons;

import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class Khande_nashode extends Activity implements OnClickListener {

	private Button nextP, preP, homeP,btnMore;
	private SearchView txtSearchLetter;
	private SwipeRefreshLayout pullToRefresh;
	/**
	 * Keyed 0 to n-1 in response order and replaced wholesale by addData; onClick uses its size to
	 * decide whether another page may follow.
	 */
	private SparseArray<Group> groups;
	private ExpandableListView listView;
	private MyExpandableListAdapter adapter;
	private TextView textView, pageCount;
	/**
	 * False until a request finishes, so the onResume that directly follows onCreate does not
	 * start a second fetch next to the one onCreate has already started.
	 */
	private boolean reloadOnResume;
	private ProgressDialog dialog;
	/**
	 * Page number starting at 1; pre_page will not go below 1, and home_page resets it to 1.
	 */
	private int currentPage=1;
	/**
	 * Result limit for searches, starting at 10 and growing by 10 on each more-results press (10,
	 * 20, 30); later queries keep the grown value.
	 */
	private int searchCount=10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.letter_view_list);

		// Shown before the first fetch; every completion path of letterData dismisses it, directly
		// or through addData.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.loading));
		dialog.show();
		
		textView=(TextView)findViewById(R.id.nullletter);
		// The empty-list label starts hidden, and addData shows it only when a response holds no
		// letters.
		textView.setVisibility(View.INVISIBLE);
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
		textView.setTypeface(face);
		
		listView = (ExpandableListView) findViewById(R.id.listView2);
		pullToRefresh=(SwipeRefreshLayout)findViewById(R.id.pullToRefresh);
		pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh() {
				try {
					// Turns the spinner on explicitly; every completion path of letterData turns
					// it off again.
					pullToRefresh.setRefreshing(true);
					letterData();
				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
				}
				
			}});
		
		reloadOnResume = false;
		groups = new SparseArray<Group>();
		try {
			// The request is asynchronous. Its handlers use nextP, preP, homeP, pageCount and
			// btnMore, which are assigned below while onCreate still holds the main thread, where
			// Retrofit delivers callbacks on Android.
			letterData();
		} catch (IOException | InterruptedException e1) {
			e1.printStackTrace();
		}
		nextP = (Button) findViewById(R.id.next_page);
		nextP.setOnClickListener(this);
		preP = (Button) findViewById(R.id.pre_page);
		preP.setOnClickListener(this);
		pageCount = (TextView) findViewById(R.id.page_count);
		nextP.setTypeface(face);
		preP.setTypeface(face);
		pageCount.setTypeface(face);
		homeP = (Button) findViewById(R.id.home_page);
		homeP.setOnClickListener(this);
		homeP.setTypeface(face);
		
		btnMore=(Button)findViewById(R.id.btnMoreResult);
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each press widens the search by 10 results and runs it again with the current
				// query text, for example asking for 20 after the first press.
				searchCount=searchCount+10;
				doSearch();
			}
		});
		
		txtSearchLetter=(SearchView)findViewById(R.id.txtSearchLetter);
		txtSearchLetter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere on the collapsed search view expands it and opens its text field.
				txtSearchLetter.setIconified(false);
			}
		});
		
		txtSearchLetter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				doSearch();
				// Returning false leaves the SearchView free to carry out its default submit
				// handling as well.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the query leaves search mode: the current page is fetched again, and
				// its success handler brings the paging controls back.
				if(newText == null || newText.isEmpty()){
					try {
						letterData();
					}catch (Exception e){
						Toast.makeText(Khande_nashode.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
	}

	private void doSearch(){
		/** Type is one for ReceivedLettersAPI */
		RequestManager.getCartableRequestsInstance().searchLetters(Cons.Search_Mode.UNREAD,
				txtSearchLetter.getQuery().toString(),searchCount).enqueue(new Callback<List<ReceivedLetter>>() {
			@Override
			public void onResponse(Response<List<ReceivedLetter>> response) {
				// Only a successful response with no error body is used. It replaces the list with
				// the matches, hides the paging controls and shows more-results.
				if(response.isSuccess() && response.errorBody() == null){
					addData(response.body());
					nextP.setVisibility(View.INVISIBLE);
					preP.setVisibility(View.INVISIBLE);
					homeP.setVisibility(View.INVISIBLE);
					pageCount.setVisibility(View.INVISIBLE);
					btnMore.setVisibility(View.VISIBLE);

				}else{
					Toast.makeText(Khande_nashode.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t) {
				// Makes the next onResume fetch the current page again, which also leaves search
				// mode.
				reloadOnResume=true;
				dialog.dismiss();
				Toast.makeText(Khande_nashode.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Requests page currentPage as it stands at call time, so callers that change the page must
	 * update currentPage first, as onClick does.
	 */
	private void letterData() throws IOException, InterruptedException {
		/** Type is zero for ReceivedLettersAPI */
		RequestManager.getCartableRequestsInstance().getReceivedLetters(currentPage, 0).enqueue(new
						Callback<List<ReceivedLetter>>() {
					@Override
					public void onResponse(Response<List<ReceivedLetter>> response) {
						// On success the list is rebuilt and paging mode is restored. Any other
						// response clears the spinner and the dialog here, because addData is not
						// reached.
						if(response.isSuccess() && response.errorBody() == null){
							addData(response.body());
							nextP.setVisibility(View.VISIBLE);
							preP.setVisibility(View.VISIBLE);
							homeP.setVisibility(View.VISIBLE);
							pageCount.setVisibility(View.VISIBLE);
							btnMore.setVisibility(View.GONE);
						}else{
							pullToRefresh.setRefreshing(false);
							dialog.dismiss();
							Toast.makeText(Khande_nashode.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t) {
						reloadOnResume=true;
						pullToRefresh.setRefreshing(false);
						dialog.dismiss();
						Toast.makeText(Khande_nashode.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();

					}
				});
	}
	
	private void addData(List<ReceivedLetter> body){
		// The whole list is rebuilt from this response; nothing is kept from the previous page or
		// search.
		groups = new SparseArray<Group>();
		int i = 0;
		for (ReceivedLetter item : body) {
			// Each letter becomes one group titled by its subject. Its children come in a fixed
			// order: receiver id, letter number, sender name and registration time, then up to two
			// fixed labels. A workflow letter with an attachment therefore gets six children, and
			// a plain one gets four.
			Group group = new Group(item.Subject);
			group.IsRead = false;
			group.children.add(String.valueOf(item.ReceiverId));
			group.children.add(item.LetterNumber);
			group.children.add(item.SenderName);
			group.children.add(item.RegisterDateTime);
			// The workflow label is added only when IsWorkFlow is set, and the attachment label
			// below only when HasAttachment is set.
			if (item.IsWorkFlow)
				group.children.add("\u0627\u06cc\u0646 \u0646\u0627\u0645\u0647 \u06af\u0631\u062f\u0634 \u06a9\u0627\u0631 \u0645\u06cc\u200c\u0628\u0627\u0634\u062f");
			if (item.HasAttachment)
				group.children.add("\u062f\u0627\u0631\u0627\u06cc \u067e\u06cc\u0648\u0633\u062a");
			// Keys follow the loop counter, so each group's position matches the letter's index in
			// the response.
			groups.append(i, group);
			i++;
		}
		// A new adapter is built over the new groups each time, rather than the old one being
		// updated in place.
		adapter = new MyExpandableListAdapter(Khande_nashode.this, groups, Cons.LetterViewTypes.NORMAL);
		listView.setAdapter(adapter);
		pullToRefresh.setRefreshing(false );
		adapter.notifyDataSetChanged();
		// From this point on, returning to the screen fetches the current page again.
		reloadOnResume=true;
		// An empty response shows the no-letters label instead of a blank list.
		if(groups.size() == 0)
			textView.setVisibility(View.VISIBLE);
		else
			textView.setVisibility(View.INVISIBLE);
		dialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches currentPage and not the last search, so coming back from another screen
		// restores paging mode.
		if(reloadOnResume==true){
			try {
				letterData();
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.next_page:
			// Clears any red warning left on the previous button by an earlier refused press.
			preP.setTextColor(Color.WHITE);
			// An empty current list is taken as the end of the data: the next button turns red and
			// currentPage stays as it is.
			if(groups.size()==0){
				nextP.invalidate();
				nextP.setTextColor(Color.RED);
				break;
			}
			// Incremented before letterData, which reads it when building the request; from page
			// 2, the request asks for page 3 and the label shows 3.
			currentPage++;
			try {
				letterData();
			} catch (InterruptedException e) {
				e.printStackTrace();		
			} catch (IOException e) {
				e.printStackTrace();		
			}
			pageCount.setText(String.valueOf(currentPage));
			nextP.setTextColor(Color.WHITE);
			break;
		case R.id.pre_page:
			nextP.setTextColor(Color.WHITE);
			// Page 1 is the lower bound, so pressing previous there only turns the button red.
			if(currentPage==1){
				preP.invalidate();
				preP.setTextColor(Color.RED);
				break;
			}
			currentPage--;
			preP.setTextColor(Color.WHITE);
			pageCount.setText(String.valueOf(currentPage));
			try {
				letterData();
			} catch (IOException e) {
				e.printStackTrace();		
			} catch (InterruptedException e) {
				e.printStackTrace();		
			}
			break;
		case R.id.home_page:
			// Jumps back to page 1 from any page. The label is updated before the fetch, so it
			// does not wait for the response.
			currentPage=1;
			pageCount.setText(String.valueOf(currentPage));
			try {
				letterData();
			} catch (IOException e) {
				e.printStackTrace();		
			} catch (InterruptedException e) {
				e.printStackTrace();	
			}
			break;
		}	
	}	
}
