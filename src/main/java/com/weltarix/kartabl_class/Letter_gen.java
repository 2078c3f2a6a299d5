/*
 * Shows one cartable letter. onCreate reads the record id and tab type from the launching intent,
 * sets up the views, and starts asynchronous Retrofit calls whose callbacks fill in the header
 * labels, the receiver and attachment spinners and the HTML body. The normal, starred, sent and
 * workflow tabs fetch LetterInfo and the HTML content, and may mark the letter read. The outdoor
 * tab uses its own info and content calls. The seek bar value is kept in font and sets both the
 * body text size and the scale of images embedded in the HTML. The reply, forward and full-text
 * buttons pass the record id, send mode or displayed text to other activities.
 */
package com.weltarix.kartabl_class;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.network.RequestManager;
import com.weltarix.network.cartable.CartableRequests;
import com.weltarix.network.cartable.LetterHtmlContent;
import com.weltarix.network.cartable.LetterInfo;
import com.weltarix.network.cartable.LetterReceiverInfo;
import com.weltarix.network.cartable.OutDoorLetterInfo;
import com.weltarix.pafcoapp.R;
import com.weltarix.utilities.Cons;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

/**
 * The activity is the listener for the seek bar and for the reply, forward and full-text buttons,
 * so onClick tells them apart by view id.
 */
public class Letter_gen extends Activity implements SeekBar.OnSeekBarChangeListener ,View.OnClickListener{
    /**
     * Starts at 5, but init's setProgress(20) changes it to 20 before any image loads. Both image
     * getters multiply image width and height by it.
     */
    private int font = 5;
    /**
     * Holds the image most recently built by an image getter thread. Each getter copies it into
     * its own toReturn slot, and that slot is what it returns.
     */
    private Drawable drawable;
    private TextView txtReceivers;
    private TextView matn;
    private TextView subject;
    private Button forward;
    private Button reply;
    private TextView sender;
    private TextView date;
    private Spinner spinnerAttachment;
    private Spinner spinnerReceivers;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Copies of the last server values. StrContent is the HTML given to Html.fromHtml, or a single
     * space when the body has no content.
     */
    private String StrContent;
    private String StrSender;
    private String StrDate;
    private String Strsubject;
    private LetterHtmlContent content;
    private SeekBar seekBar;
    /**
     * Server id of the letter, parsed from the 'pos' extra. It stays 0 when that extra is absent
     * or blank, is sent with every request, and is passed on by reply and forward.
     */
    private int recID = 0;
    private SpinnerDownloadAttachmentsAdapter adapter;
    /**
     * Set only by a successful info response on the normal, starred, sent or workflow tabs. Until
     * then, forward's makeBundle call throws on null and the exception is caught.
     */
    private LetterInfo letterInfo;
    /**
     * Tab type from the 'type' extra. It is compared with Cons.LetterViewTypes to choose which
     * requests run and whether the buttons show.
     */
    private String letterViewType;
    private Bundle fullTextBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView, because requestWindowFeature only
        // works before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be inflated before init, because init looks up every view by id.
        setContentView(R.layout.letter_gen);

        // initialize views and data
        init();
        // showing progress until receiving data from server
        progressBar = (ProgressBar) findViewById(R.id.pb);

        // getting passing position of record
        Intent in = getIntent();
        Bundle b = in.getExtras();
        String mRecId = b.getString("pos");
        // 'pos' arrives as a string. Null or whitespace-only leaves recID at 0, and a non-numeric
        // value makes parseInt throw NumberFormatException.
        if (mRecId != null) {
            if (!mRecId.trim().equals("")) {
                recID = Integer.parseInt(mRecId);
            }
        }

        // getting the type of letter tab
        letterViewType = b.getString("type");

        // request
        request();

        // setButtons Visibility
        setButtonsVisibility();
    }


    // show 'Reply' and 'Forward' buttons only for these letter tabs
    private void setButtonsVisibility() {
        // Only these four tab types make the buttons visible. For OUTDOOR or any other type, the
        // buttons keep the visibility set in the layout.
        if (
                letterViewType.equals(Cons.LetterViewTypes.NORMAL) ||
                        letterViewType.equals(Cons.LetterViewTypes.STARRED) ||
                        letterViewType.equals(Cons.LetterViewTypes.SENT) ||
                        letterViewType.equals(Cons.LetterViewTypes.WORKFLOW)) {
            reply.setVisibility(View.VISIBLE);
            forward.setVisibility(View.VISIBLE);
        }
    }

    // initialize seekBar, TextViews, Buttons and spinnerAttachment
    private void init() {
        // the letter text is looked up first, since setProgress below calls onProgressChanged
        matn = (TextView) findViewById(R.id.matn);

        // initialize SeekBar
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // The listener is attached before setProgress so that the change to 20 reaches
        // onProgressChanged, which sets font and the body text size.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(20);

        // One Typeface loaded from assets is shared by every label and button below.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/BYekan.ttf");

        // initialize subject
        subject = (TextView) findViewById(R.id.subject);
        subject.setTypeface(typeface);

        // initialize sender
        sender = (TextView) findViewById(R.id.sender);
        sender.setTypeface(typeface);

        // initialize date
        date = (TextView) findViewById(R.id.date);
        date.setTypeface(typeface);


        // initialize textView15
        textView = (TextView) findViewById(R.id.textView15);
        textView.setTypeface(typeface);

        // initialize receivers label
        txtReceivers = (TextView) findViewById(R.id.txtReceivers);
        txtReceivers.setTypeface(typeface);

        // initialize letter text
        matn.setTypeface(typeface);

        // initialize spinnerAttachment
        spinnerAttachment = (Spinner) findViewById(R.id.spinnerAttachment);
        // Stays hidden unless an info response reports at least one attachment.
        spinnerAttachment.setVisibility(View.INVISIBLE);

        // initialize btnShowFullLetter button
        Button btnShowFullLeter = (Button) findViewById(R.id.btnShowFullLeter);
        btnShowFullLeter.setTypeface(typeface);
        btnShowFullLeter.setOnClickListener(this);


        reply = (Button) findViewById(R.id.reply);
        reply.setTypeface(typeface);
        reply.setOnClickListener(this);

        forward = (Button) findViewById(R.id.forward);
        forward.setTypeface(typeface);
        forward.setOnClickListener(this);
        // initialize spinnerReceivers


        spinnerReceivers = (Spinner) findViewById(R.id.receivers_letter_gen);
    }

    // setup request
    private void request() {
        // get instance of CartableRequests
        final CartableRequests requests = RequestManager.getCartableRequestsInstance();

        // when we are on letters tabs
        if (letterViewType.equals(Cons.LetterViewTypes.NORMAL) ||
                letterViewType.equals(Cons.LetterViewTypes.SENT) ||
                letterViewType.equals(Cons.LetterViewTypes.STARRED) ||
                letterViewType.equals(Cons.LetterViewTypes.WORKFLOW)) {
            // request for getting info
            Call<LetterInfo> call = requests.getLetterInfo(recID);
            // The info and body requests run independently, and either may finish first. Only the
            // body request hides the progress bar, on its response or its failure.
            call.enqueue(new Callback<LetterInfo>() {
                // The body is read only when isSuccess is true and errorBody is null. Any other
                // response leaves the labels unchanged and shows no message.
                @Override
                @SuppressLint("SetTextI18n")
                public void onResponse(Response<LetterInfo> response) {
                    if (response.isSuccess()) {
                        if (response.errorBody() == null) {
                            letterInfo = response.body();

                            // sender
                            StrSender = letterInfo.SenderName;
                            // Each label is a fixed prefix joined to the server string. A null
                            // field shows as the text null, following Java string concatenation.
                            sender.setText("فرستنده: " + StrSender);

                            // date
                            StrDate = letterInfo.RegisterDateTime;
                            date.setText("تاریخ: " + StrDate);

                            // subject
                            Strsubject = letterInfo.Subject;
                            subject.setText("موضوع: " + Strsubject);

                            // AttachmentInfos must not be null here. An empty list leaves the
                            // spinner invisible and without an adapter.
                            if (letterInfo.AttachmentInfos.size() > 0) {
                                // showing attachments

                                // making Spinner visible
                                spinnerAttachment.setVisibility(View.VISIBLE);

                                // The adapter is given the AttachmentInfos list itself, so the
                                // spinner rows are built from the server's attachment entries.
                                adapter = new SpinnerDownloadAttachmentsAdapter(Letter_gen.this, R.layout.attachment_row_item, letterInfo.AttachmentInfos);
                                spinnerAttachment.setAdapter(adapter);
                            }

                            // Each receiver becomes code-name family. For example, PersonelCode
                            // 101, Name A and Family B give "101-A B", and three receivers put (3)
                            // in the header.
                            List<String> receivers = new ArrayList<>();
                            for (LetterReceiverInfo item : letterInfo.Receivers) {
                                receivers.add(item.PersonelCode + "-" + item.Name + " " + item.Family);
                            }
                            txtReceivers.setText("گیرندگان(" + receivers.size() + "):");
                            spinnerReceivers.setAdapter(
                                    new ArrayAdapter<>(
                                            Letter_gen.this,
                                            R.layout.spinner_row,
                                            R.id.txtUniInfo,
                                            receivers

                                    )
                            );
                            // Only unread letters trigger the read-flag call. Its result is
                            // ignored in both callbacks.
                            if (!letterInfo.IsRead) {
                                requests.setLetterIsRead(recID).enqueue(new Callback<Object>() {
                                    @Override
                                    public void onResponse(Response<Object> response) {
                                        if (response.isSuccess()) {
                                            if (response.errorBody() == null) {
                                                // nothing to do :)
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {

                                    }
                                });
                            }

                        }

                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A failed info call only shows a toast. Hiding the progress bar is left to
                    // the content request.
                    Toast.makeText(
                            Letter_gen.this,
                            "در حین انجام عملیات خطایی رخ داده است",
                            Toast.LENGTH_SHORT).show();
                }
            });

            // request for getting content of letter
            Call<LetterHtmlContent> callLetterContent = requests.getLetterHtmlContents(recID);
            callLetterContent.enqueue(new Callback<LetterHtmlContent>() {
                @Override
                public void onResponse(Response<LetterHtmlContent> response) {
                    // getting text content of letter
                    content = response.body();
                    // isSuccess is not checked here. A null body or a null HtmlContent both render
                    // as a single space.
                    if (content != null && content.HtmlContent != null) {
                        StrContent = content.HtmlContent;
                    } else {
                        StrContent = " ";
                    }
                    matn.setText(Html.fromHtml(
                            StrContent, new Html.ImageGetter() {
                                // Html.fromHtml calls this once for each img source while it
                                // parses, on the thread that runs onResponse.
                                @Override
                                public Drawable getDrawable(String source) {
                                    final Drawable[] toReturn = new Drawable[1];
                                    // The image is fetched on a new thread. join below makes
                                    // getDrawable wait for it, so the value returned is whatever
                                    // run stored: the drawable or null.
                                    Thread t = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The base64 check ignores case. For
                                                // "data:image/png;base64,AAAA", the text after
                                                // "base64," (7 characters) is decoded into a bitmap.
                                                if (source.toLowerCase().contains("base64")) {
                                                    byte[] decodedString = Base64.decode(source.substring(source.lastIndexOf("base64,") + 7), Base64.DEFAULT);
                                                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                                    drawable = new BitmapDrawable(getResources(), bitmap);
                                                    // The intrinsic size is multiplied by font, so a
                                                    // 40x30 image at font 20 is drawn at 800x600.
                                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * font, drawable.getIntrinsicHeight() * font);
                                                    toReturn[0] = drawable;
                                                } else {
                                                    // Any other source is treated as a path relative to
                                                    // the publish base URL and downloaded from there.
                                                    InputStream is = (InputStream) new URL(RequestManager.getPublishBaseUrl() + source).getContent();
                                                    drawable = Drawable.createFromStream(is, "src name");
                                                    is.close();
                                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * font, drawable.getIntrinsicHeight() * font);
                                                    toReturn[0] = drawable;
                                                }
                                            } catch (Exception e) {
                                                // Any decode or download exception makes this image
                                                // null.
                                                toReturn[0] = null;

                                            }
                                        }
                                    });
                                    try {
                                        t.start();
                                        t.join();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return toReturn[0];
                                }
                            }, null)
                    );

                    // Runs on every content response, whether or not it succeeded, so the spinner
                    // always clears here.
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(Throwable t) {
                    Toast.makeText(
                            Letter_gen.this,
                            "در حین انجام عملیات خطایی رخ داده است",
                            Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
        // when we are at outdoor letters tabs
        else if (letterViewType.equals(Cons.LetterViewTypes.OUTDOOR)) {
            // request for getting info
            Call<OutDoorLetterInfo> call = requests.getOutDoorLetterInfo(recID);
            // Outdoor info fills only sender, subject and date, with no separator after each
            // prefix. A failed call shows nothing.
            call.enqueue(new Callback<OutDoorLetterInfo>() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onResponse(Response<OutDoorLetterInfo> response) {
                    if (response.isSuccess()) {
                        if (response.errorBody() == null) {
                            OutDoorLetterInfo info = response.body();

                            // sender
                            sender.setText("فرستنده" + info.SenderName);

                            // subject
                            subject.setText("موضوع" + info.Subject);

                            // date
                            date.setText("زمان ارسال" + info.RegisterDate);

                        }

                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
            // request for getting text content of letter
            Call<LetterHtmlContent> callOutDoorContent = requests.getOutdoorLetterContents(recID);
            callOutDoorContent.enqueue(new Callback<LetterHtmlContent>() {
                @Override
                public void onResponse(Response<LetterHtmlContent> response) {
                    // In this branch, the progress bar is hidden only after a response with
                    // isSuccess true and a null errorBody, or in onFailure.
                    if (response.isSuccess()) {
                        if (response.errorBody() == null) {
                            content = response.body();
                            // A missing HtmlContent becomes a single space, as in the inbox branch.
                            StrContent = content.HtmlContent != null ? content.HtmlContent : " ";
                            matn.setText(Html.fromHtml(
                                    StrContent, new Html.ImageGetter() {
                                        @Override
                                        public Drawable getDrawable(String source) {
                                            final Drawable[] toReturn = new Drawable[1];
                                            Thread t = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Outdoor images are always downloaded from the
                                                        // publish base URL, and base64 sources get no
                                                        // special handling.
                                                        InputStream is = (InputStream) new URL(RequestManager.getPublishBaseUrl() + source).getContent();
                                                        drawable = Drawable.createFromStream(is, "src name");
                                                        is.close();
                                                        // Uses the same font scaling as the other image
                                                        // getter, for example a 40x30 image at font 20 is
                                                        // drawn at 800x600.
                                                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * font, drawable.getIntrinsicHeight() * font);
                                                        toReturn[0] = drawable;
                                                    } catch (Exception e) {
                                                        toReturn[0] = null;

                                                    }
                                                }
                                            });
                                            try {
                                                t.start();
                                                t.join();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return toReturn[0];
                                        }
                                    }, null)
                            );
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Toast.makeText(
                            Letter_gen.this,
                            "در حین انجام عملیات خطایی رخ داده است",
                            Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }


    }

    // handle progressChanged of SeekBar
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress value becomes both the text size in sp and the image scale used by later
        // image loads. Images already rendered are not rescaled here.
        font = progress;

        matn.setTextSize(font);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    // handle stopTrackingTouch of SeekBar
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the thumb below 10 snaps it back to 10. setProgress calls onProgressChanged
        // again, so a release at 4 ends with font and text size both 10.
        if (font < 10) {
            font = 10;
            seekBar.setProgress(font);
        } else if (font == 0) {
            font = 10;
            seekBar.setProgress(font);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    public void onClick(View view) {
        // A new Bundle and Intent are made on each click, and each case puts its own extras before
        // starting the activity.
        Bundle bundle = new Bundle();
        Intent send_msg = new Intent(Letter_gen.this, Send_new_msg.class);
        switch (view.getId()) {
            case R.id.forward:
                // The id is sent under the key recId, which differs from the 'pos' key this
                // activity reads.
                bundle.putInt("recId", recID);
                bundle.putString("sendMode", Cons.SendMode.FORWARD);
                try {
                    // If makeBundle throws, including when letterInfo is still null, a toast is
                    // shown and the forward screen still opens without attachments.
                    AttachmentBundle attachmentBundle = letterInfo.makeBundle();
                    bundle.putSerializable("letterAttachments", attachmentBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Letter_gen.this, "در حین الصاق پیوست ها خطایی رخ داده است", Toast.LENGTH_SHORT).show();
                }
                // The text sent is the displayed body as a plain string, not the HTML in
                // StrContent.
                bundle.putString("text", matn.getText().toString());
                send_msg.putExtras(bundle);
                startActivity(send_msg);
                break;
            case R.id.reply:
                // Reply passes only the record id and the send mode, with no text or attachments.
                bundle.putInt("recId", recID);
                bundle.putString("sendMode", Cons.SendMode.REPLY);
                send_msg.putExtras(bundle);
                startActivity(send_msg);
                break;
            case R.id.btnShowFullLeter:
                // fullTextBundle is a field reused across clicks, so this key is overwritten each time.
                fullTextBundle.putString("matnename", matn.getText().toString());
                // Full_page_matne_name receives the displayed body text under the key matnename.
                Intent intent = new Intent(this, Full_page_matne_name.class);
                intent.putExtras(fullTextBundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // handle permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request code is handled. An empty grantResults counts as denied, and a
        // grant needs no action here.
        if (requestCode == Cons.PermissionRequestCodes.READ_AND_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(
                        Letter_gen.this,
                        "دسترسی داده نشد",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
