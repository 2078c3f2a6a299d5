package com.weltarix;

import android.os.Environment;

import com.weltarix.network.RequestManager;
import com.weltarix.network.general.RequestResult;
import com.weltarix.utilities.Utilities;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.Callback;
import retrofit.Response;

public class Example {

    public static void getUnreadLetterCount() {
        RequestManager.getCartableRequestsInstance().getUnreadLettersCount().enqueue(new Callback<RequestResult>() {
            @Override
            public void onResponse(Response<RequestResult> response) {
                if (response.isSuccess() && response.errorBody() == null) {
                    /*we handled all the errors and everything is ok*/
                    /*to use returned value we can access it with response.body() which returns a Java object of type RequestResult*/
                    System.out.println(response.body().Message);
                } else {
                    /*we have something wrong with our request so we should handle errors manually*/
                    String jsonErrorMessage = RequestManager.getPureErrorMessage(response);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                /*we have an unhandled error*/
                /*that mostly happens if device is not connected to the internet*/
                /*or when an exception occurred during processing the response*/
                /*to get more details you can check out throwable*/
                System.out.println();
                System.out.println();
                System.out.println();
            }
        });
    }

    public static void downloadImage() {
        RequestManager.getCartableRequestsInstance().getLetterAttach(26729).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response) {

                boolean done = false;
                try {
                    if (response.body() != null && response.isSuccess()) {
                        /*we are sure that the response has file data*/
                        String fileNameWithExtension = response.raw().header("filename");
                        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File file = new File(folder, fileNameWithExtension);
                        if (file.exists()) {
                            /*there is a file with this name*/
                            String newFilePath = Utilities.withUniqueSuffix(fileNameWithExtension);
                            file = new File(folder, newFilePath);
                            file.createNewFile();
                        } else {
                            file.createNewFile();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            fileOutputStream.write(response.body().bytes());
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }

                        done = true;
                    }
                } catch (IOException e) {
                    done = false;
                    System.out.println(e.getMessage());
                    System.out.println();
                }
                System.out.println(done);
                System.out.println();
                System.out.println();
            }

            @Override
            public void onFailure(Throwable t) {
                /*we have an unhandled error*/
                /*that mostly happens if device is not connected to the internet*/
                /*or when an exception occurred during processing the response*/
                /*to get more details you can check out throwable*/
                System.out.println();
                System.out.println();
                System.out.println();
            }
        });
    }
}
