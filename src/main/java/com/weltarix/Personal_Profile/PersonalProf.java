package com.weltarix.Personal_Profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltarix.network.RequestManager;
import com.weltarix.network.cartable.PersonelInfo;
import com.weltarix.pafcoapp.R;
import com.weltarix.utilities.UserInterfaceOperations;

import retrofit.Callback;
import retrofit.Response;

public class PersonalProf extends Activity implements View.OnClickListener {
    private ImageView imageView;
    private TextView textView_name;
    private TextView textView_fname;
    private TextView textViewPersonelCode;
    private UserInterfaceOperations operations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.personalprof);
        init();

        operations = new UserInterfaceOperations(this);

        /*builder for errors*/
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNeutralButton(R.string.Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        RequestManager.getCartableRequestsInstance().getPersonelInfo().enqueue(new Callback<PersonelInfo>() {
            @Override
            public void onResponse(Response<PersonelInfo> response) {
                if (response.isSuccess() && response.errorBody() == null) {
                    /*we handled all the errors and everything is ok*/
                    PersonelInfo personelInfo = response.body();
                    textView_name.setText(personelInfo.Name);
                    textView_fname.setText(personelInfo.Family);
                    textViewPersonelCode.setText(String.valueOf(personelInfo.PersonelCode));
                    /*filling image view*/
                    if (!personelInfo.PersonelImage.trim().equals("")) {
                        Bitmap bitmap = UserInterfaceOperations.base64ToBitmap(personelInfo.PersonelImage);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                } else {
                    /*we have something wrong with our request so we should handle errors manually*/
                    /*to find the exact JSON error message we need to parse the json string in errorBody*/
                    String pureError = RequestManager.getPureErrorMessage(response);
                    if (pureError != null) {
                        operations.showMessage(builder, pureError);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                /*we have an unhandled error*/
                /*that mostly happens if device is not connected to the internet*/
                /*or when an exception occurred during processing the response*/
                /*to get more details you can check out throwable*/
            }
        });
    }

    public void init() {
        Typeface myfont = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
        imageView = (ImageView) findViewById(R.id.imageButton);

        textView_name = (TextView) findViewById(R.id.txtName);
        textView_name.setTypeface(myfont);

        textView_fname = (TextView) findViewById(R.id.txtFamily);
        textView_fname.setTypeface(myfont);

        textViewPersonelCode = (TextView) findViewById(R.id.txtPersonelCode);
        textViewPersonelCode.setTypeface(myfont);

    }

    @Override
    public void onClick(View v) {

        startActivity(new Intent("com.weltarix.pafcoapp.PersonalProf_edit"));

    }

}
