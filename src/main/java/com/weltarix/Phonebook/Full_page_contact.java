/*
 * Shows every field of one phone book entry in the BYekan font and, depending on two rights passed
 * in the intent, offers editing and deletion. onCreate reads the extras, fills the text views
 * through setField, and wires each button only when its right is true. Delete first asks for
 * confirmation, then sendDeleteRequest calls the server asynchronously and closes this screen only
 * when the call succeeds with no error body.
 */
package com.weltarix.Phonebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.network.RequestManager;
import com.weltarix.network.security.AccessRightHandler;
import com.weltarix.pafcoapp.R;

import retrofit.Callback;
import retrofit.Response;

/**
 * Detail page of one phone book entry, opened by PhoneBookAdapter with the entry ("entity") and
 * the edit and delete rights (booleans keyed by the access-right urls). The edit and delete
 * buttons show only with their right.
 */
public class Full_page_contact extends Activity {

    /**
     * Entry read from the intent in onCreate. The click handlers and sendDeleteRequest read it
     * later, and they are attached only after it is set.
     */
    private PhoneBook entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.full_page_contact);

        Bundle extras = getIntent().getExtras();
        entity = (PhoneBook) extras.getSerializable("entity");
        // A missing right key reads as false, so both buttons stay hidden unless the opener passes
        // true.
        boolean hasEditAccess = extras.getBoolean(AccessRightHandler.OUT_PERSON_EDIT, false);
        boolean hasDeleteAccess = extras.getBoolean(AccessRightHandler.OUT_PERSON_DELETE, false);

        // One typeface is loaded here and shared by all nine fields instead of being loaded once
        // per view.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        // Name and telephone come from getters, while the other fields show the entry's public
        // strings as they are.
        setField(R.id.fpcFullName, entity.getFullName(), typeface);
        setField(R.id.fpcCorp, entity.CorporationName, typeface);
        setField(R.id.fpcTel, entity.getFullTel(), typeface);
        setField(R.id.fpcMobile, entity.Mobile, typeface);
        setField(R.id.fpcEmail, entity.Email, typeface);
        setField(R.id.fpcFax, entity.Fax, typeface);
        setField(R.id.fpcAddress, entity.Address, typeface);
        setField(R.id.fpcJobTitle, entity.JobTitle, typeface);
        setField(R.id.fpcDesc, entity.Description, typeface);

        Button edit = (Button) findViewById(R.id.btnEditContact);
        if (hasEditAccess) {
            edit.setVisibility(View.VISIBLE);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Full_page_contact.this, ContactMainActivity.class);
                    // The editor receives the same entry as a Serializable extra under the same
                    // "entity" key this screen reads.
                    intent.putExtra("entity", entity);
                    startActivity(intent);
                }
            });
        } else {
            // GONE rather than INVISIBLE, so a hidden button also gives up its layout space.
            edit.setVisibility(View.GONE);
        }

        Button delete = (Button) findViewById(R.id.btnDeleteContact);
        if (hasDeleteAccess) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is deleted until the user taps OK; Cancel only dismisses the dialog.
                    new AlertDialog.Builder(Full_page_contact.this)
                            .setMessage(R.string.deleteContactConfirm)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendDeleteRequest();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }
    }

    private void setField(int id, String value, Typeface typeface) {
        TextView textView = (TextView) findViewById(id);
        textView.setTypeface(typeface);
        textView.setText(value);
    }

    private void sendDeleteRequest() {
        // The entry's Id is a string and is parsed to an int for the request. The call is queued,
        // so the callbacks run later, once the server answers or the call fails.
        RequestManager.getCartableRequestsInstance().deleteOutPerson(Integer.parseInt(entity.Id)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Response<Object> response) {
                // Counts as deleted only when Retrofit reports success and there is no error body;
                // anything else shows the generic error and leaves the page open.
                if (response.isSuccess() && response.errorBody() == null) {
                    Toast.makeText(Full_page_contact.this, R.string.submit_ok, Toast.LENGTH_SHORT).show();
                    // Closing the page keeps the user from acting on an entry that was just
                    // deleted.
                    finish();
                } else {
                    Toast.makeText(Full_page_contact.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network or conversion failure gets the same generic message as a rejected
                // request.
                Toast.makeText(Full_page_contact.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
