/*
 * Wraps a Retrofit callback so that a subclass only fills in four hooks. A response goes to
 * onSuccessResponse when it succeeded with no error body. Otherwise its error body text is kept
 * and onFailureResponse runs. A thrown failure goes to onGeneralFailure, and onFinally runs last
 * on every path. The kept error text is later read by showError, which pulls one named field out
 * of it as JSON and shows it as a dialog or toast, and by parseModelStateErrors. The error fields
 * are never cleared, so one instance carries the last error it saw.
 */
package com.weltarix.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltarix.pafcoapp.R;

import java.net.SocketTimeoutException;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;

public abstract class PafCallback<T> implements Callback<T> {
    
    /**
     * Display modes for showError; any other value still stores the extracted message in pureError
     * but shows nothing.
     */
    public static final int SHOW_ERROR_AS_DIALOG = 0;
    public static final int SHOW_ERROR_AS_TOAST = 1;
    
    /**
     * Used to load the timeout string and to build the toast and the dialog.
     */
    private Context context;
    
    /**
     * Raw error body text, or the localized timeout message; stays null until one of those
     * arrives.
     */
    private String jsonError;
    /**
     * Message of a non-timeout throwable, or the field last extracted by showError.
     */
    private String pureError;
    /**
     * Starts true; onFailure sets it true for timeouts and false for every other throwable.
     */
    private boolean canShowError;
    
    public PafCallback(Context context) {
        this.context = context;
        canShowError = true;
    }
    
    @Override
    public void onResponse(Response<T> response) {
        if (response.isSuccess() && response.errorBody() == null) {
            onSuccessResponse(response);
        }else {
            // not success (server error)
            final String error =  RequestManager.getPureErrorMessage(response);
            // A blank body, or a null from a failed read, leaves the earlier jsonError in place.
            if (error != null && !error.trim().equals(""))
                jsonError = error;
            
            onFailureResponse(response);
        }
        
        onFinally();
    }
    
    @Override
    public void onFailure(Throwable t) {
        // Only a timeout keeps errors showable; other throwables turn the flag off and keep their
        // message in pureError only.
        if (t instanceof SocketTimeoutException) {
            jsonError = context.getString(R.string.connection_error);
            setCanShowError(true);
        }
        else {
            pureError = t.getMessage();
            setCanShowError(false);
        }
        // general failure such as internet error or parse error...
        
        onGeneralFailure(t);
        onFinally();
    }
    
    protected abstract void onSuccessResponse(Response<T> response);
    
    protected abstract void onFailureResponse(Response<T> response);
    
    protected abstract void onGeneralFailure(Throwable t);
    
    protected abstract void onFinally();
    
    protected void showError(int showMode, String errorToShow) {
        // Stops only when the flag is off and no error text is stored; either one alone lets it
        // continue.
        if (!isCanShowError() && !hasError()) {
            //dont show!
            return;
        }
        
        //get message from json object
        String errorJson = getJsonError();
        // Example: jsonError {"message":"Bad input"} with errorToShow "message" sets pureError to
        // "Bad input". Text that is not a JSON object, a null jsonError or a missing key throws
        // here, and the method returns without showing anything.
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonError = parser.parse(errorJson).getAsJsonObject();
            pureError = jsonError.get(errorToShow).getAsString();
        } catch (Exception ex) {
            return;
        }
        
        switch (showMode) {
            case SHOW_ERROR_AS_DIALOG:
                showAlertDialog(pureError);
                break;
            case SHOW_ERROR_AS_TOAST:
                Toast.makeText(context, pureError, Toast.LENGTH_SHORT).show();
                break;
            default:
                //do nothing
                break;
        }
    }
    
    protected void showAlertDialog(final String alertMsg) {
        // Null or empty messages show no dialog; the single neutral button only dismisses it.
        if (alertMsg == null || alertMsg.isEmpty()) return;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(alertMsg)
                .setNeutralButton(R.string.ret, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
    
    /**
     * Joins every value of the modelState object, each followed by a newline, so
     * {"modelState":{"a":"x","b":"y"}} gives "x" and "y" on separate lines. Any failure, including
     * a value that can't be read as a string, returns an empty string.
     */
    protected String parseModelStateErrors() {
        String errors = "";
        JsonParser parser = new JsonParser();
        JsonObject jsonError;
        try {
            jsonError = parser.parse(getJsonError()).getAsJsonObject();
            final JsonObject modelStateError = jsonError.get("modelState").getAsJsonObject();
            
            StringBuilder messageToShow = new StringBuilder();
            for (Map.Entry<String, JsonElement> item : modelStateError.entrySet())
                messageToShow.append(item.getValue().getAsString()).append("\n");
            errors = messageToShow.toString();
        } catch (Exception ignore) {}
        return errors;
    }
    
    protected String getJsonError() {
        return jsonError;
    }
    
    protected boolean hasError() {
        return jsonError != null && !jsonError.trim().isEmpty();
    }
    
    public boolean isCanShowError() {
        return canShowError;
    }
    
    public void setCanShowError(boolean canShowError) {
        this.canShowError = canShowError;
    }
    
    public String getPureError() {
        return pureError;
    }
    
}
