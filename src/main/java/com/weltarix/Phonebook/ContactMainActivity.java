/*
 * Lets the user add a new outside contact or edit an existing one; the mode depends on whether the
 * launching intent carries extras. On submit the form is validated, each field is passed through
 * arabicToDecimal, and the result is sent as an OutPersonModel through an insert or edit request.
 * The corporation spinner is filled asynchronously from the server. SpinnerAdapter puts a
 * placeholder row with Id -1 first, and the selection listener keeps currentCorp, which submit
 * requires to be a real corporation. In edit mode the saved corporation is selected once the list
 * arrives.
 */
package com.weltarix.Phonebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.network.RequestManager;
import com.weltarix.pafcoapp.R;
import com.weltarix.utilities.Cons;
import com.weltarix.utilities.UserInterfaceOperations;
import com.weltarix.utilities.Utilities;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class ContactMainActivity extends Activity {

    private EditText name, fName, phoneNumber, email, mobile, address, jobTitle, txtFax, txtDesc;
    private Spinner spinnerCorp;
    /**
     * Set once in onCreate: Insert when the intent has no extras, Edit otherwise.
     */
    private Cons.ActivityMode mode;
    /**
     * Set only in Edit mode. It supplies the field values, the corporation to preselect and the Id
     * sent with the update.
     */
    private PhoneBook editObj;
    private SpinnerAdapter adapter;
    /**
     * Null until the spinner reports a selection, which can only happen after doGetCorps installs
     * the adapter and listener.
     */
    private OutCorporation currentCorp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_main_layout);
        findControls();

        spinnerCorp = (Spinner) findViewById(R.id.spinnerCorp);

        // Any extras at all select Edit mode, and the "entity" extra is then read as the PhoneBook
        // to edit.
        if (getIntent().getExtras() == null) {
            mode = Cons.ActivityMode.Insert;
        } else {
            mode = Cons.ActivityMode.Edit;
            editObj = (PhoneBook) getIntent().getExtras().getSerializable("entity");
            // Runs after findControls so that the EditTexts it fills already exist.
            setValues();
        }

        Button add = (Button) findViewById(R.id.addcontact);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each failed check adds its own line starting with "-", so the user sees every
                // problem at once; an empty builder means the form passed.
                StringBuilder errors = new StringBuilder();

                if (Utilities.checkIsEmpty(name)) {
                    errors.append("-").append("نام وارد شود ").append("\n");
                }

                if (Utilities.checkIsEmpty(fName)) {
                    errors.append("-").append("نام خانوادگی وارد شود ").append("\n");
                }

                // Only one of the two numbers is required, so this error appears only when both
                // are empty.
                boolean telephoneIsEmpty = Utilities.checkIsEmpty(mobile) && Utilities.checkIsEmpty(phoneNumber);
                if (telephoneIsEmpty) {
                    errors.append("-").append("تلفن یا موبایل وارد شود ").append("\n");
                }


                // Email is optional: the format check runs only when something was typed.
                if (!Utilities.checkIsEmpty(email) && !Utilities.isEmailValid(email.getText().toString())) {
                    errors.append("-").append("ایمیل درست وارد شود ").append("\n");
                }

                // Until the corporations load the spinner has nothing selected, and its first row
                // is only the placeholder.
                if (currentCorp == null || currentCorp.Id == -1) {
                    errors.append("-").append("موسسه انتخاب شود ").append("\n");
                }

                if (errors.length() > 0) {
                    View contextView = findViewById(R.id.parent_layout);
                    // The action listener does nothing; it exists so the message shows an OK
                    // button, and the snackbar text is white with a cyan action.
                    UserInterfaceOperations.makeSnackBar(contextView, errors.toString(), Color.WHITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setActionTextColor(Color.CYAN)
                            .show();
                } else {
                    OutPersonModel outPersonModel = new OutPersonModel();
                    outPersonModel.CorporationID = currentCorp.Id;
                    // Every field, including optional ones left empty, goes through
                    // arabicToDecimal before it is put in the model.
                    outPersonModel.FirstName = Utilities.arabicToDecimal(name.getText().toString());
                    outPersonModel.LastName = Utilities.arabicToDecimal(fName.getText().toString());
                    outPersonModel.Tel = Utilities.arabicToDecimal(phoneNumber.getText().toString());
                    outPersonModel.Email = Utilities.arabicToDecimal(email.getText().toString());
                    outPersonModel.Mobile = Utilities.arabicToDecimal(mobile.getText().toString());
                    outPersonModel.Address = Utilities.arabicToDecimal(address.getText().toString());
                    outPersonModel.JobTitle = Utilities.arabicToDecimal(jobTitle.getText().toString());
                    outPersonModel.Fax =  Utilities.arabicToDecimal(txtFax.getText().toString());
                    outPersonModel.Description = Utilities.arabicToDecimal(txtDesc.getText().toString());

                    // The Id is copied only for edits, so an insert sends the model with its
                    // default Id.
                    if (mode == Cons.ActivityMode.Edit) {
                        outPersonModel.Id = editObj.Id;
                        sendUpdateRequest(outPersonModel);
                    } else if (mode == Cons.ActivityMode.Insert) {
                        sendInsertRequest(outPersonModel);
                    }
                }
            }
        });

        doGetCorps();
    }

    private void findControls() {
        name = (EditText) findViewById(R.id.name);
        fName = (EditText) findViewById(R.id.fname);
        phoneNumber = (EditText) findViewById(R.id.phonenumber);
        email = (EditText) findViewById(R.id.emailphonebook);
        mobile = (EditText) findViewById(R.id.Mobile);
        address = (EditText) findViewById(R.id.Address);
        jobTitle = (EditText) findViewById(R.id.JobTitel);
        txtFax = (EditText) findViewById(R.id.txtFax);
        txtDesc = (EditText) findViewById(R.id.txtDesc);
    }

    private void sendUpdateRequest(OutPersonModel outPersonModel) {

        // Success needs both a successful status and no error body. Any other outcome, including a
        // transport failure in onFailure, only shows the generic error toast and leaves the form
        // unchanged.
        RequestManager.getCartableRequestsInstance().editOutPerson(outPersonModel).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Response<Object> response) {
                if (response.isSuccess() && response.errorBody() == null) {
                    Toast.makeText(ContactMainActivity.this, R.string.submit_ok, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ContactMainActivity.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(ContactMainActivity.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void sendInsertRequest(OutPersonModel outPersonModel) {
        RequestManager.getCartableRequestsInstance().insertOutPerson(outPersonModel).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Response<Object> response) {
                // The form is cleared only after the server accepts the insert, so a rejected
                // insert keeps the input for another try. The spinner selection is not reset.
                if (response.isSuccess() && response.errorBody() == null) {
                    name.setText("");
                    fName.setText("");
                    phoneNumber.setText("");
                    email.setText("");
                    mobile.setText("");
                    address.setText("");
                    jobTitle.setText("");
                    txtFax.setText("");
                    txtDesc.setText("");
                    Toast.makeText(ContactMainActivity.this, R.string.submit_ok, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ContactMainActivity.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(ContactMainActivity.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the entity's text fields only. The corporation is selected later because the spinner
     * has no rows until doGetCorps returns.
     */
    private void setValues() {
        name.setText(editObj.FirstName);
        fName.setText(editObj.LastName);
        phoneNumber.setText(editObj.Tel);
        email.setText(editObj.Email);
        mobile.setText(editObj.Mobile);
        address.setText(editObj.Address);
        jobTitle.setText(editObj.JobTitle);
        txtFax.setText(editObj.Fax);
        txtDesc.setText(editObj.Description);
    }

    /**
     * Called at the end of onCreate, after the submit listener is set. Until its response arrives,
     * currentCorp stays null and submit reports a missing corporation.
     */
    private void doGetCorps() {
        /*get all the out corporation list*/
        RequestManager.getCartableRequestsInstance().getOutCorporations().enqueue(new Callback<List<OutCorporation>>() {
            @Override
            public void onResponse(Response<List<OutCorporation>> response) {
                if (response.isSuccess() && response.errorBody() == null) {
                    /*we handled all the errors and everything is ok*/
                    adapter = new SpinnerAdapter(ContactMainActivity.this, response.body());
                    spinnerCorp.setAdapter(adapter);

                    /*check selection*/
                    if (mode == Cons.ActivityMode.Edit) {
                        // Must run after setAdapter, because setSelectionById looks up rows
                        // through this adapter. If no row matches, the placeholder stays selected.
                        adapter.setSelectionById(editObj.CorporationID);
                    }

                    // Android reports the spinner's current selection to this listener after
                    // layout, which is how currentCorp first gets a value even if the user never
                    // touches the spinner.
                    spinnerCorp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            currentCorp = (OutCorporation) adapter.getItem(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    /*we have something wrong with our request so we should handle errors manually*/
                    Toast.makeText(ContactMainActivity.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                /*we have an unhandled error*/
                /*that mostly happens if device is not connected to the internet*/
                /*or when an exception occurred during processing the response*/
                /*to get more details you can check out throwable*/
                Toast.makeText(ContactMainActivity.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Wraps the corporation list with the placeholder at index 0. Row ids are the corporation Ids,
     * not positions.
     */
    private class SpinnerAdapter extends BaseAdapter {
        private final List<OutCorporation> list;
        private final LayoutInflater inflater;
        private final int blueColor;

        public SpinnerAdapter(Context context, List<OutCorporation> mylist) {

            OutCorporation corporation = new OutCorporation();
            corporation.Name = "نام موسسه";
            corporation.Id = -1;
            // Inserts into the list it was given, not into a copy, so the response body's list now
            // holds the placeholder as well.
            mylist.add(0, corporation);

            this.list = mylist;
            inflater = LayoutInflater.from(context);
            blueColor = Color.parseColor("#6792E0");
        }

        /**
         * A linear scan that stops at the first match. With server Ids 5 and 9,
         * setSelectionById(9) selects position 2, because the placeholder occupies position 0.
         */
        public void setSelectionById(long id) {

            for (int count = 0; count < getCount(); count++) {
                if (getItemId(count) == id) {
                    spinnerCorp.setSelection(count);
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the corporation Id rather than the position; setSelectionById compares
            // against this.
            return list.get(position).Id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the view's tag, so findViewById runs only when a row is
            // first inflated.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_row, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.txtUniInfo);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OutCorporation corporation = (OutCorporation) getItem(position);
            holder.textView.setText(corporation.Name);

            // The placeholder is drawn blue and real corporations black. Both branches are needed
            // because a recycled row keeps its previous color.
            if (corporation.Id == -1) {
                holder.textView.setTextColor(blueColor);
            } else {
                holder.textView.setTextColor(Color.BLACK);
            }

            return convertView;
        }

    }

    /**
     * Caches a row's TextView. It is static because it needs nothing from the activity.
     */
    private static class ViewHolder {
        private TextView textView;
    }
}
