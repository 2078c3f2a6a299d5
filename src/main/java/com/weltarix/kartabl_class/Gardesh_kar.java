/*
 * Lists workflow letters in an expandable list, one group per ReceivedLetter. The list is filled
 * either page by page through letterData and currentPage, or as a search through doSearch, which
 * queries in WORKFLOW mode with the searchCount limit. Both enqueue requests whose success handler
 * hands the body to addData. That method rebuilds groups, binds a new MyExpandableListAdapter with
 * the "6" type and dismisses the progress dialog shown in onCreate. The two modes differ in which
 * controls they leave visible: page buttons and counter for paged results, the "more" button for
 * search results.
 */
package com.weltarix.kartabl_class;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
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

/**
 * The Class Gardesh_kar.
 */
public class Gardesh_kar extends Activity implements OnClickListener {

	private MyExpandableListAdapter adapter;

	private ExpandableListView listView;

	private SparseArray<Group> groups;

	private Button nextP;

	private Button preP;

	private Button homeP;

	private TextView pageCount;

	private int currentPage = 1;

	private TextView textView;

	private ProgressDialog dialog;

	/**
	 * Search-only control; set to GONE while paging.
	 */
	private Button btnMore;

	/**
	 * Search result cap: 10 at first, plus 10 per "more" press, so the second search request asks
	 * for 20 and the third for 30.
	 */
	private int searchCount = 10;
	
	private SwipeRefreshLayout pullToRefresh;
	

	private SearchView txtSearchLetter;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.letter_view_list);
		dialog = new ProgressDialog(this);
		dialog.setMessage(this.getResources().getString(R.string.loading));
		// The dialog stays up until addData, an error response or an onFailure callback dismisses it.
		dialog.show();
		Typeface custom_font = null;

		this.textView = (TextView) this.findViewById(R.id.nullletter);
		this.textView.setVisibility(View.INVISIBLE);
		custom_font = Typeface.createFromAsset(getAssets(),
				"fonts/BYekan.ttf");
		this.textView.setTypeface(custom_font);
		this.listView = (ExpandableListView) this.findViewById(R.id.listView2);
		this.pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
		// Pull-to-refresh repeats the request for the current page; addData or the error branches
		// of letterData clear the spinner.
		pullToRefresh.setOnRefreshListener(new OnRefreshListener() {			
			@Override
			public void onRefresh() {
				try{
				pullToRefresh.setRefreshing(true);
				letterData();
				}
				catch(IOException | InterruptedException ex){
					ex.printStackTrace();
				}

			}
		});

		this.groups = new SparseArray<Group>();

		try {

			// Enqueued before nextP, preP, homeP, pageCount and btnMore are found below; the
			// response handler touches all five, so it depends on running only after onCreate
			// returns.
			this.letterData();

		} catch (IOException | InterruptedException e) {

			e.printStackTrace();

		}

		this.nextP = (Button) this.findViewById(R.id.next_page);

		this.nextP.setOnClickListener(this);

		this.preP = (Button) this.findViewById(R.id.pre_page);

		this.preP.setOnClickListener(this);

		this.pageCount = (TextView) this.findViewById(R.id.page_count);

		nextP.setTypeface(custom_font);

		preP.setTypeface(custom_font);

		pageCount.setTypeface(custom_font);

		this.homeP = (Button) this.findViewById(R.id.home_page);

		this.homeP.setOnClickListener(this);

		this.homeP.setTypeface(custom_font);

		this.btnMore = (Button) this.findViewById(R.id.btnMoreResult);
		this.btnMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The limit is raised first, then the same query is sent again, and the full
				// larger result replaces the list.
				searchCount += 10;
				doSearch();
			}
		});
		this.txtSearchLetter = (SearchView) this.findViewById(R.id.txtSearchLetter);
		this.txtSearchLetter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				txtSearchLetter.setIconified(false);				
			}
		});
		this.txtSearchLetter.setOnQueryTextListener(new OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				doSearch();
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				
				// Only an emptied query triggers work: it reloads currentPage, returning the
				// screen to paged mode.
				if (newText == null || newText.isEmpty()) {
					try {
						letterData();
					} catch (Exception e) {
						
						Toast.makeText(Gardesh_kar.this, R.string.unhanldledError,
								Toast.LENGTH_SHORT).show();
					}
				}	
				return false;
			
			}
		});

	}
	private void doSearch() {
		// Sends the query text with Cons.Search_Mode.WORKFLOW and searchCount; a successful reply
		// swaps the paging controls for btnMore.
		RequestManager.getCartableRequestsInstance().searchLetters(Cons.Search_Mode.WORKFLOW,txtSearchLetter.getQuery().toString(),searchCount).enqueue(new Callback<List<ReceivedLetter>>() {

			@Override
			public void onResponse(Response<List<ReceivedLetter>> response) {
				if (response.isSuccess() && response.errorBody() == null) {
					addData(response.body());
					nextP.setVisibility(View.INVISIBLE);
					preP.setVisibility(View.INVISIBLE);
					homeP.setVisibility(View.INVISIBLE);
					pageCount.setVisibility(View.INVISIBLE);
					btnMore.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(Gardesh_kar.this,
							R.string.unhanldledError,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t) {
				dialog.dismiss();
				Toast.makeText(Gardesh_kar.this, R.string.unhanldledError,
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void addData(List<ReceivedLetter> body) {
		// groups is replaced, not appended to, so each call shows only the latest body; entries
		// are keyed by position starting from 0.
		groups = new SparseArray<Group>();
		Group group = null;
		int count = 0;
		for (ReceivedLetter item : body) {
			group = new Group(item.Subject);
			// Four positional children: receiver id, letter number, sender name and register
			// date-time. IsRead is never set here, so it keeps the default false.
			group.children.add(String.valueOf(item.ReceiverId));
			group.children.add(item.LetterNumber);
			group.children.add(item.SenderName);
			group.children.add(item.RegisterDateTime);
			groups.append(count, group);
			count++;
		}
		adapter = new MyExpandableListAdapter(Gardesh_kar.this, groups,"6");
		listView.setAdapter(adapter);
		pullToRefresh.setRefreshing(false);
		// With no letters the nullletter text becomes visible; otherwise it is hidden again.
		if (groups.size() == 0) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.INVISIBLE);
		}
		dialog.dismiss();
	}

	/**
	 * Letter data.
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws InterruptedException
	 */

	private void letterData() throws IOException, InterruptedException {
		// Requests the workflow page numbered currentPage; a successful reply shows the paging
		// controls and removes btnMore from the layout.
		RequestManager.getCartableRequestsInstance()
		.getWorkFlowLetters(currentPage).enqueue(new Callback<List<ReceivedLetter>>() {

					@Override
					public void onResponse(Response<List<ReceivedLetter>> response) {
						if (response.isSuccess() && response.errorBody() == null) {
							addData(response.body());
							nextP.setVisibility(View.VISIBLE);
							preP.setVisibility(View.VISIBLE);
							homeP.setVisibility(View.VISIBLE);
							pageCount.setVisibility(View.VISIBLE);
							btnMore.setVisibility(View.GONE);
						} else {
							// These branches clear the spinner and dialog directly because addData
							// is skipped.
							pullToRefresh.setRefreshing(false);
							dialog.dismiss();
							Toast.makeText(Gardesh_kar.this,
									R.string.unhanldledError,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t) {
						pullToRefresh.setRefreshing(false);
						dialog.dismiss();
						Toast.makeText(Gardesh_kar.this, R.string.unhanldledError,
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_page:
			this.preP.setTextColor(Color.WHITE);
			// Forward paging is blocked while the shown list is empty: the button turns red and
			// currentPage is unchanged.
			if (groups.size() == 0) {
				this.nextP.invalidate();
				this.nextP.setTextColor(Color.RED);
			}

			else {
				// The counter advances and its label updates immediately, without waiting for the
				// response.
				++currentPage;
				try {
					this.letterData();
				} catch (InterruptedException e) {

					e.printStackTrace();

				} catch (IOException e) {

					e.printStackTrace();

				}
				pageCount.setText(String.valueOf(currentPage));
				this.nextP.setTextColor(Color.WHITE);
			}
			break;

		case R.id.pre_page:
			this.nextP.setTextColor(Color.WHITE);
			// Page 1 is the floor; backward presses there only turn the button red.
			if (currentPage == 1) {
				this.preP.invalidate();
				this.preP.setTextColor(Color.RED);
			} else {
				--currentPage;
				this.preP.setTextColor(Color.WHITE);
				pageCount.setText(String.valueOf(currentPage));
				try {
					this.letterData();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.home_page:
			// Home jumps back to page 1 and requests it.
			currentPage = 1;
			this.pageCount.setText(String.valueOf(currentPage));

			try {
				this.letterData();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
