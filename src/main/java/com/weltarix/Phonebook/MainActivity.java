/*
 * Shows a paged, searchable phone book list fetched from the server, with an optional button that
 * opens the add-contact screen. sendRequest loads page 1, builds a fresh adapter and keeps a copy
 * of those rows in prevData. Scrolling to the bottom appends later pages to the adapter's own
 * list. Submitting a search replaces the rows with page 1 of the filtered result and puts the
 * adapter in search mode, which stops paging and resume reloads until the query is cleared and
 * prevData is put back. One ProgressDialog is shown before a request and dismissed in each
 * callback path.
 */
package com.weltarix.Phonebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.weltarix.network.RequestManager;
import com.weltarix.pafcoapp.R;
import com.weltarix.network.security.AccessRightHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class MainActivity extends Activity {

    //-------global variables
    private int currentPage = 1;

    //-------UI items
    private ListView lvPhone;
    private SearchView searchView;

    /**
     * Shared by every request: it is shown before a request is sent and dismissed in each response
     * and failure callback.
     */
    private ProgressDialog dialog;
    /**
     * Replaced by each successful sendRequest; paging and search change its list in place.
     */
    private PhoneBookAdapter adapter;
    /**
     * A separate copy of the last full page-1 load, so rows that paging appends or search swaps
     * into the adapter's list never reach it.
     */
    private List<PhoneBook> prevData;
//--------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_phonebook);

        // Shown here because sendRequest does not show the dialog itself; the callbacks of that
        // request dismiss it.
        dialog=new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.show();

        // adapter and prevData stay null until this request's first successful response arrives,
        // unless a search answers first, which gives the list an adapter.
        sendRequest();

        // The add button is made visible and given its click handler only when the user holds the
        // add right.
        if(RequestManager.getAccessRightHandler().hasAccess(AccessRightHandler.OUT_PERSON_ADD))
        {
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_phonebook);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, ContactMainActivity.class);
                    startActivity(intent);
                }
            });
            fab.setVisibility(View.VISIBLE);
        }

        lvPhone = (ListView) findViewById(R.id.listPhone);
        //------------------ListView onScrollListener----------
        lvPhone.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Latest values from the two scroll callbacks, read together when scrolling stops.
            int currentScrollState;
            int currentFirstVisibleItem;
            int currentVisibleItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                isScrolingCompleted();

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
            }

            // Loads the next page only when scrolling has come to rest with the last row visible
            // and the list not in search mode. For example, with 20 rows loaded and currentPage 1,
            // a last visible position of 19 requests page 2, and a success appends its rows to
            // make 40.
            private void isScrolingCompleted() {

                if (!adapter.isInSearch() && currentVisibleItemCount>0 && currentScrollState == SCROLL_STATE_IDLE && lvPhone.getLastVisiblePosition() == adapter.getListPhoneBook().size()-1) {
                    dialog.show();
                    // This asks for the page after the last one loaded; the counter advances only
                    // when that page arrives. The single-space query is the same one the
                    // unfiltered initial load sends.
                    RequestManager.getCartableRequestsInstance().getOutPerson(currentPage+1, " ").enqueue(new Callback<List<PhoneBook>>() {
                        @Override
                        public void onResponse(Response<List<PhoneBook>> response) {

                            // A response counts as good only with a success status and no error
                            // body; otherwise the server's message is shown and OK closes the
                            // screen.
                            if(response.isSuccess() && response.errorBody()==null) {
                                currentPage++;
                                // Appending to the adapter's live list keeps the rows already
                                // shown; notifyDataSetChanged then redraws them.
                                adapter.getListPhoneBook().addAll(response.body());
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                String errorMessage= RequestManager.getPureErrorMessage(response);
                                new AlertDialog.Builder(MainActivity.this).setMessage(errorMessage).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create().show();
                            }

                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // A network failure only shows a toast, and the list keeps the rows it
                            // already has; the next scroll asks for the same page again.
                            Toast.makeText(MainActivity.this, R.string.unhanldledError,Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        //-------------------------------------------------------

        //-----------search process
        searchView = (SearchView) findViewById(R.id.searchViewphonebook);
        // Tapping the search view opens it for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Blank or whitespace-only queries send nothing.
                if(query!=null && !query.trim().isEmpty())
                {
                    dialog.show();
                    // Only page 1 of a search result is fetched. Paging stays off in search mode,
                    // so later pages of a query are never requested.
                    RequestManager.getCartableRequestsInstance().getOutPerson(1,query).enqueue(new Callback<List<PhoneBook>>() {
                        @Override
                        public void onResponse(Response<List<PhoneBook>> response) {
                            if(response.isSuccess() && response.errorBody()==null)
                            {
                                // Before any full load has succeeded there is no adapter yet.
                                if(adapter==null)
                                {
                                    adapter=new PhoneBookAdapter(MainActivity.this, new ArrayList<PhoneBook>());
                                    lvPhone.setAdapter(adapter);
                                }
                                // Replaces the rows in place and turns on search mode, which stops
                                // both paging and the reload in onResume.
                                adapter.addAndFlushData(response.body(),true);
                            }
                            else
                                Toast.makeText(MainActivity.this, R.string.unhanldledError,Toast.LENGTH_SHORT).show();

                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Toast.makeText(MainActivity.this, R.string.unhanldledError,Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query restores the snapshot from the last full load, which holds
                // page 1 only, and leaves search mode. Before any full load there is nothing to
                // restore.
                if((newText==null || newText.trim().isEmpty()) && prevData!=null)
                {
                    currentPage=1;
                    // prevData is copied into the adapter's list, so it stays intact for the next
                    // restore.
                    adapter.addAndFlushData(prevData,false);
                }
                return false;
            }
        });
    }


    @Override
    protected void onResume(){
        super.onResume();
        // Reloads page 1 each time the screen comes back, for example after adding or opening a
        // contact, unless a search is showing. The first onResume right after onCreate finds no
        // adapter yet, so it does not start a second request beside the one onCreate sent.
        if(adapter!=null && !adapter.isInSearch())
        {
            sendRequest();
        }
    }

    /**
     * Rebuilds the list from page 1, replacing any rows added by paging or search; paging then
     * goes on from page 1.
     */
    private void sendRequest()
    {
        RequestManager.getCartableRequestsInstance().getOutPerson(1," ").enqueue(new Callback<List<PhoneBook>>() {
            @Override
            public void onResponse(Response<List<PhoneBook>> response) {
                if(response.isSuccess() && response.errorBody()==null)
                {
                    // A fresh adapter and a reset counter mean paging starts over at page 2 after
                    // this load.
                    currentPage=1;
                    // Copied because the adapter is handed response.body() itself, and paging
                    // appends to that list.
                    prevData=new ArrayList<>(response.body());
                    adapter=new PhoneBookAdapter(MainActivity.this, response.body());
                    // Clears search mode so paging and resume reloads work on the new list.
                    adapter.setInSearch(false);
                    lvPhone.setAdapter(adapter);
                }
                else {
                    String errorMessage=RequestManager.getPureErrorMessage(response);
                    // Tapping OK on this alert finishes the activity.
                    new AlertDialog.Builder(MainActivity.this).setMessage(errorMessage).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
                }

                dialog.dismiss();
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure leaves whatever list is showing in place.
                Toast.makeText(MainActivity.this, R.string.unhanldledError,Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }
}
