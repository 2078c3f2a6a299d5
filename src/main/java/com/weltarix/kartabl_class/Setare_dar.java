/*
 * Lists starred letters in two modes that share one expandable list. In paging mode
 * getStarredMessages loads page currentPage. In search mode searchLetters is called with the
 * search view's text and searchCount. Both responses go through addData, which rebuilds groups and
 * a STARRED-type adapter. The mode shows only in which controls are visible: a search response
 * hides the paging controls and shows the "more" button, and a page response does the reverse.
 * Clearing the search text returns to paging mode on the current page.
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

public class Setare_dar extends Activity implements View.OnClickListener {
	private ExpandableListView listView;
	private SwipeRefreshLayout pullToRefresh;
	private Button preP,nextP,homeP,btnMore;
	private TextView textView,pageCount;
	private ProgressDialog dialog;
	private SearchView txtSearchLetter;
	private MyExpandableListAdapter adapter;
	/**
	 * searchCount starts at 10 and only ever grows, so a later search keeps the enlarged count;
	 * currentPage is one-based.
	 */
	private int searchCount=10,currentPage=1;
	private SparseArray<Group> groups;
  	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
  		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
  				WindowManager.LayoutParams.FLAG_FULLSCREEN);

  		setContentView(R.layout.letter_view_list);
  		dialog=new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.loading));
		dialog.show();
		textView=(TextView)findViewById(R.id.nullletter);
		textView.setVisibility(View.INVISIBLE);
		//---setting font for textView---------------
		Typeface tf=Typeface.createFromAsset(getAssets(),"fonts/BYekan.ttf");
		textView.setTypeface(tf);

		listView=(ExpandableListView)findViewById(R.id.listView2);
		pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

		pullToRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						try {
							pullToRefresh.setRefreshing(true);

							letterData();
						} catch (IOException | InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
		// Created before the first request so the click handler has a map before any response.
		groups=new SparseArray<Group>();
		try {
			// The request is only queued here; its response handler uses nextP, preP, homeP,
			// pageCount and btnMore, which are looked up further down in this method.
			letterData();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}

		//--------Next Page-----------------
		nextP=(Button)findViewById(R.id.next_page);
		nextP.setOnClickListener(this);
		//---------Pre Page-----------------
		preP=(Button)findViewById(R.id.pre_page);
		preP.setOnClickListener(this);

		//---------Page Count-----------------
		pageCount=(TextView)findViewById(R.id.page_count);
		nextP.setTypeface(tf);
		preP.setTypeface(tf);
		pageCount.setTypeface(tf);
		homeP=(Button)findViewById(R.id.home_page);
		homeP.setOnClickListener(this);
		homeP.setTypeface(tf);

		btnMore=(Button)findViewById(R.id.btnMoreResult);
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap asks the server for ten more results from the start, for example 10,
				// then 20, then 30, and the whole list is rebuilt.
				searchCount=searchCount+10;
				doSearch();
			}
		});
		//---------SearchView Letter-----------------
		txtSearchLetter=(SearchView)findViewById(R.id.txtSearchLetter);
		txtSearchLetter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the collapsed icon opens the search view for text entry.
				txtSearchLetter.setIconified(false);
			}
		});
		txtSearchLetter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				doSearch();
				// Returning false leaves the submit event to SearchView's default handling.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// An emptied query switches back to the paged list for currentPage; exceptions
				// thrown while queueing show a toast.
				if (newText == null || newText.isEmpty()) {
					try {
						letterData();
					} catch (Exception e) {
						Toast.makeText(Setare_dar.this,
								R.string.unhanldledError,
								Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
	}

	private void doSearch(){

		// The query is read from the search view when the call is made, not taken from the
		// submitted text.
		RequestManager.getCartableRequestsInstance().searchLetters(Cons.Search_Mode.STARRED, txtSearchLetter.getQuery().toString(), searchCount).enqueue(new Callback<List<ReceivedLetter>>() {
			@Override
			public void onResponse(Response<List<ReceivedLetter>> response) {
				// On an error response the list and the visible controls stay as they were.
				if (!response.isSuccess() || response.errorBody() != null) {
					Toast.makeText(Setare_dar.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
				} else {
					addData(response.body());
					nextP.setVisibility(View.INVISIBLE);
					preP.setVisibility(View.INVISIBLE);
					homeP.setVisibility(View.INVISIBLE);
					pageCount.setVisibility(View.INVISIBLE);
					btnMore.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable t) {
				dialog.dismiss();
				Toast.makeText(Setare_dar.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
			}

		});

	}
	
	private void letterData() throws IOException, InterruptedException {
		
		RequestManager.getCartableRequestsInstance().getStarredMessages(this.currentPage).enqueue(
				new Callback<List<ReceivedLetter>>() {

					@Override
					public void onResponse(Response<List<ReceivedLetter>> response) {
						if (!response.isSuccess() || response.errorBody() != null) {
							pullToRefresh.setRefreshing(false);
							dialog.dismiss();
							Toast.makeText(Setare_dar.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
						} else {
							addData(response.body());
							// Restores the paging controls. btnMore uses GONE so it takes no
							// space, while search mode hides the paging controls with INVISIBLE
							// and keeps their space.
							nextP.setVisibility(View.VISIBLE);
							preP.setVisibility(View.VISIBLE);
							homeP.setVisibility(View.VISIBLE);
							pageCount.setVisibility(View.VISIBLE);
							btnMore.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable t) {
						pullToRefresh.setRefreshing(false);
						dialog.dismiss();
						Toast.makeText(Setare_dar.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
					}

				});

	}

	/**
	 * Shared by both modes; keys run 0 to n-1 in response order. Children are positional: receiver
	 * id as text, letter number, sender name, register time.
	 */
	private void addData(List<ReceivedLetter> list){
			int i=0;
			groups = new SparseArray<>();
			for (ReceivedLetter row:list){
				Group g = new Group(row.Subject);
				g.children.add(String.valueOf(row.ReceiverId));
				g.children.add(row.LetterNumber);
				g.children.add(row.SenderName);
				g.children.add(row.RegisterDateTime);
				groups.append(i, g);
				i++;
			}
			 adapter = new MyExpandableListAdapter(Setare_dar.this, groups, Cons.LetterViewTypes.STARRED);
			listView.setAdapter(adapter);
			pullToRefresh.setRefreshing(false);
		// A search with no matches also shows the empty label, because both modes end here.
		if(groups.size()==0){
			textView.setVisibility(View.VISIBLE);
		}else {
			textView.setVisibility(View.INVISIBLE);
		}
		// Closes the loading dialog after each successful response from either mode.
		dialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){

		case R.id.next_page:
			preP.setTextColor(Color.WHITE);
			// groups holds the last list shown, so an empty page turns the button red and keeps
			// the current page.
			if (groups.size()==0){
				nextP.invalidate();
				nextP.setTextColor(Color.RED);
			}else {
				this.currentPage=currentPage +1;

				try {
					letterData();
				} catch (InterruptedException | IOException e) {
					e.printStackTrace();
				}
				pageCount.setText(String.valueOf(currentPage));
				nextP.setTextColor(Color.WHITE);
			}
			break;
		case R.id.pre_page:
			nextP.setTextColor(Color.WHITE);
			// Page 1 is the floor; pressing previous there only turns the button red.
			if(currentPage==1){
				preP.invalidate();				
				preP.setTextColor(Color.RED);
				
			}else{
				this.currentPage=currentPage -1;
				preP.setTextColor(Color.WHITE);
				pageCount.setText(String.valueOf(currentPage));
				try {
					letterData();
				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
				}
			}
			break;
			
		case R.id.home_page:
			// Home resets to page 1 and reloads, which also restores the paging controls after a
			// search.
			this.currentPage=1;
			pageCount.setText(String.valueOf(currentPage));
			try {
				letterData();
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
