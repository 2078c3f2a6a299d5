/*
 * Lists the user's draft letters one server page at a time in an expandable list. letterData asks
 * for page currentPage asynchronously. Its callback rebuilds groups and a new DRAFT-type adapter,
 * toggles the "no letters" label and closes the loading dialog. Pull-to-refresh reloads the same
 * page. The next, previous and home buttons change currentPage first and then call letterData
 * again.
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
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.network.RequestManager;
import com.weltarix.network.cartable.DraftLetter;
import com.weltarix.pafcoapp.R;
import com.weltarix.utilities.Cons;

import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class Pish_nevis extends Activity implements View.OnClickListener{
	
	private ExpandableListView listView;
	private SwipeRefreshLayout pullToRefresh;
	private Button preP,nextP;
	private TextView textView,pageCount;
	private ProgressDialog dialog;
	private MyExpandableListAdapter adapter;
	/**
	 * One-based page number sent with each request; the previous button never lets it drop below
	 * 1.
	 */
	private int currentPage=1;
	/**
	 * Holds the last successfully loaded page; the next button reads its size to decide whether
	 * another page may exist.
	 */
	private SparseArray<Group> groups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.letter_view_list);

		// Shown once at creation and dismissed by whichever callback of the first request runs.
		dialog = new ProgressDialog(this);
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

							// The spinner is turned on here and switched off in each response path
							// of the callback.
							letterData();
						} catch (IOException | InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
		(nextP=(Button)findViewById(R.id.next_page)).setOnClickListener(this);
		(preP=(Button)findViewById(R.id.pre_page)).setOnClickListener(this);
		findViewById(R.id.home_page).setOnClickListener(this);
		pageCount=(TextView)findViewById(R.id.page_count);
		// Created before the first request so the click handler and the callback's size check have
		// a map before any response arrives.
		groups=new SparseArray<Group>();
		try {
			letterData();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void letterData() throws IOException, InterruptedException {

		// enqueue returns at once; the list is only updated later in the callback.
		RequestManager.getCartableRequestsInstance().getDraftLetters(this.currentPage).enqueue(
				new Callback<List<DraftLetter>>() {

					@Override
					public void onResponse(Response<List<DraftLetter>> response) {
						// A failed status or any error body counts as an error; groups is not
						// replaced, so the empty-label check below reflects the previous list.
						if(!response.isSuccess() || response.errorBody()!=null){
							pullToRefresh.setRefreshing(false);
							Toast.makeText(Pish_nevis.this,R.string.unhanldledError,Toast.LENGTH_SHORT).show();
						}else{
							List<DraftLetter> list=response.body();

							int i=0;
							// A fresh map keyed 0 to n-1 in response order, so three drafts get
							// keys 0, 1 and 2.
							groups = new SparseArray<>();
							for (DraftLetter row:list){
								Group g = new Group(row.Subject);
								// Children are positional: the id as text, then modify time,
								// priority and letter number.
								g.children.add(String.valueOf(row.Id));
								g.children.add(row.ModifyDateTime);
								g.children.add(row.PriorityName);
								g.children.add(row.LetterNumber);
								groups.append(i, g);
								i++;
							}
							 adapter = new MyExpandableListAdapter(Pish_nevis.this, groups, Cons.LetterViewTypes.DRAFT);
							listView.setAdapter(adapter);
							pullToRefresh.setRefreshing(false);
						}
						// Runs after both branches, including the error branch, so the dialog is
						// always closed once a response arrives.
						if (groups.size() == 0) {
							textView.setVisibility(View.VISIBLE);
						} else {
							textView.setVisibility(View.INVISIBLE);
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(Throwable t) {
						pullToRefresh.setRefreshing(false);
						dialog.dismiss();
						Toast.makeText(Pish_nevis.this,R.string.unhanldledError,Toast.LENGTH_SHORT).show();
					}

				});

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
			// An empty current page is taken as the end: the button turns red and the page stays
			// put, so page 3 with no drafts keeps page 3.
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
				// The counter changes right after the request is queued, before its response
				// arrives.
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
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			break;
			
		case R.id.home_page:
			// Home always returns to page 1 and reloads, even when that page is already shown.
			this.currentPage=1;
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
