/*
 * Shows outdoor letters as an expandable list, either one server page at a time or as search
 * results. Paged loading (letterData) and search (doSearch) both send asynchronous requests
 * through RequestManager, and both callbacks pass the received letters to addData, which rebuilds
 * the list. Shared state: currentPage drives paging, searchCount drives search size, and groups
 * holds whatever was shown last. A successful paged response shows the page buttons and hides the
 * "more" button, and a successful search does the reverse, so the screen is always in one of those
 * two modes.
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
import com.weltarix.network.cartable.OutDoorLetter;
import com.weltarix.pafcoapp.R;
import com.weltarix.utilities.Cons;

import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class Kharej_az_sazman extends Activity implements View.OnClickListener{

	private SearchView txtSearchLetter;
	private SwipeRefreshLayout pullToRefresh;
	private TextView textView, pageCount;
	
	private ProgressDialog dialog;
    /**
     * Replaced on every successful response; the next-page guard and the empty-list label read its
     * size.
     */
    private SparseArray<Group> groups;
    private ExpandableListView listView;
    private MyExpandableListAdapter adapter;
	/**
	 * Page number sent to getOutDoorLetters, starting at 1; only the three paging buttons change
	 * it, and the previous-page guard keeps it from going below 1.
	 */
	private int currentPage = 1;
	/**
	 * Number of search results requested; it starts at 10 and grows by 10 per "more" press, and
	 * nothing in this class resets it.
	 */
	private int searchCount = 10;
	
	private Button nextP,preP,homeP;
	private Button btnMore;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//hide Title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.letter_view_list);
        
		// Shown before the first request; letterData's callbacks dismiss it on success, error and
		// failure, and doSearch dismisses it only on failure.
		dialog = new ProgressDialog(Kharej_az_sazman.this);
		dialog.setMessage(getResources().getString(R.string.loading));
		dialog.show();
		
		//custome "nullletter" TextView
		textView=(TextView)findViewById(R.id.nullletter);
		// Stays hidden until a paged response leaves groups empty.
		textView.setVisibility(View.INVISIBLE);
		Typeface font= Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
		textView.setTypeface(font);
		
		listView = (ExpandableListView) findViewById(R.id.listView2);
		//swipe to refresh SwipeRefreshLayout
		pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
		pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() 
			{
				try
				{
					// A pull reloads the current page; addData or the error paths stop the
					// spinner.
					pullToRefresh.setRefreshing(true);
					letterData();
				}
				catch (IOException  | InterruptedException e)
				{
					e.printStackTrace();
				}				
			}
		});
		
		// Created before the first request so the page buttons can read groups.size() even if
		// tapped before any response arrives.
		groups= new SparseArray<Group>();
		try
		{
			// Queues the first page request; its callback uses the paging buttons assigned below.
			letterData();
		}
		catch(IOException | InterruptedException  e)
		{
			e.printStackTrace();
		}

		nextP=(Button) findViewById(R.id.next_page);
		nextP.setOnClickListener(this);

		preP=(Button) findViewById(R.id.pre_page);
		preP.setOnClickListener(this);
	
		pageCount=(TextView) findViewById(R.id.page_count);
		//custome font
		nextP.setTypeface(font);
		preP.setTypeface(font);
		pageCount.setTypeface(font);
		
		homeP=(Button) findViewById(R.id.home_page);
		homeP.setOnClickListener(this);
		homeP.setTypeface(font);

		btnMore = (Button) findViewById(R.id.btnMoreResult);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press reruns the same query for 10 more results (10, 20, 30 ...), and the
				// new result replaces the whole list.
				searchCount += 10;
				doSearch();
			}
		});

		txtSearchLetter = (SearchView) findViewById(R.id.txtSearchLetter);
		txtSearchLetter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearchLetter.setIconified(false);
			}
		});
		txtSearchLetter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				doSearch();
				// Returning false leaves the SearchView's own submit handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the text returns to the paged list at currentPage, which brings back
				// the paging controls.
				if (newText == null || newText.isEmpty()) {
					try{
						letterData();
					}catch (Exception e){
						Toast.makeText(Kharej_az_sazman.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
					}                }
				return false;
			}
		});
	}

	private void doSearch()
	{
		RequestManager.getCartableRequestsInstance()
				.searchOutdoorLetters(txtSearchLetter.getQuery().toString(), searchCount)
				.enqueue(new Callback<List<OutDoorLetter>>() {
					@Override
					public void onResponse(Response<List<OutDoorLetter>> response) {
						// Success needs both a successful status and no error body; results then
						// replace the list and the "more" button replaces the paging controls.
						if (response.isSuccess() && response.errorBody() == null)
						{
							addData(response.body());
							nextP.setVisibility(View.INVISIBLE);
							preP.setVisibility(View.INVISIBLE);
							homeP.setVisibility(View.INVISIBLE);
							pageCount.setVisibility(View.INVISIBLE);
							btnMore.setVisibility(View.VISIBLE);
						}
						else
						{
							Toast.makeText(Kharej_az_sazman.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t) {

						dialog.dismiss();
						Toast.makeText(Kharej_az_sazman.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Requests page currentPage. On success it replaces the list and shows the paging controls; in
	 * every response case it updates the empty label and dismisses the dialog.
	 */
	private void letterData() throws IOException, InterruptedException
	{
		RequestManager.getCartableRequestsInstance()
				.getOutDoorLetters(currentPage)
				.enqueue(new Callback<List<OutDoorLetter>>() {
					@Override
					public void onResponse(Response<List<OutDoorLetter>> response) {
						if (response.isSuccess() && response.errorBody() == null)
						{
							addData(response.body());
							nextP.setVisibility(View.VISIBLE);
							preP.setVisibility(View.VISIBLE);
							homeP.setVisibility(View.VISIBLE);
							pageCount.setVisibility(View.VISIBLE);
							btnMore.setVisibility(View.GONE);
						}
						else
						{
							pullToRefresh.setRefreshing(false);
							Toast.makeText(Kharej_az_sazman.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
						}

						// After an error, groups still holds the previous list, so the label
						// reflects that list rather than the failed page.
						if (groups.size() == 0)
						{
							textView.setVisibility(View.VISIBLE);
						}
						else
						{
							textView.setVisibility(View.INVISIBLE);
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(Throwable t) {

						pullToRefresh.setRefreshing(false);
						dialog.dismiss();
						Toast.makeText(Kharej_az_sazman.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void addData(List<OutDoorLetter> body) {
		// A fresh array makes each response replace the list instead of adding to it; keys run
		// 0..n-1 in response order.
		groups = new SparseArray<Group>();
		int i = 0;

		for (OutDoorLetter item : body) {
			// One group per letter, titled by Subject, with four children in fixed order:
			// LetterID, LetterNumber, Id, RegisterDate.
			Group group = new Group(item.Subject);
			group.children.add(String.valueOf(item.LetterID));
			group.children.add( item.LetterNumber);
			group.children.add( String.valueOf(item.Id));
			group.children.add(item.RegisterDate);
			groups.append(i,group);
			i++;
		}
		// A new adapter is built for every load, typed as OUTDOOR.
		adapter = new MyExpandableListAdapter(Kharej_az_sazman.this, groups, Cons.LetterViewTypes.OUTDOOR);
		listView.setAdapter(adapter);
		pullToRefresh.setRefreshing(false);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//next page button
		case R.id.next_page:
			// Clears any red warning left on the other button.
			preP.setTextColor(Color.WHITE);
			// groups may hold search results or the last page; if it is empty, paging stops here,
			// e.g. an empty page 3 stays at 3 and the button turns red.
			if (groups.size()==0) {
				nextP.invalidate();
				//show Text red
				nextP.setTextColor(Color.RED);
				return;
			}
			
		    // The page number and its label change before the response arrives, so they change
		    // even if the request fails.
		    currentPage++;	
		    try
		    {
		    	letterData();
		    }
			catch(InterruptedException | IOException e)
			{
				e.printStackTrace();
			}
			pageCount.setText(String.valueOf(currentPage));

			nextP.setTextColor(Color.WHITE);
			break;
		//pre page button
		case R.id.pre_page:
			nextP.setTextColor(Color.WHITE);
			// Page 1 is the lower bound; pressing previous there only turns the button red.
			if (currentPage==1) {
				preP.invalidate();
				preP.setTextColor(Color.RED);
				return;
			}
			currentPage--;
			preP.setTextColor(Color.WHITE);

			pageCount.setText(String.valueOf(currentPage));
			try
			{
				letterData();
			}
			catch(IOException | InterruptedException e)
			{
				e.printStackTrace();
			}
			break;
		//first page button
		case R.id.home_page:
			// Jumps back to page 1 and reloads, whatever the current mode.
			currentPage=1;
			pageCount.setText(String.valueOf(currentPage));
			
			try
			{
				letterData();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

}
