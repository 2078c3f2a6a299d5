/*
 * Lets the user write a letter, pick receivers through server-side search and send it through the
 * cartable API, either as a new letter or as a reply or forward. onCreate wires the views and
 * adapters. For a reply or forward it then loads the old letter's info asynchronously; a reply
 * also adds the original contact as a receiver. The receivers and attachments lists are shared
 * state: addReceiver and the spinner's delete callback change receivers, and preview copies both
 * lists into Pish_namayesh. send checks the subject, the receivers and the stored preferences,
 * builds a SendLetterModel and posts it.
 */
package com.weltarix.kartabl_class;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weltarix.App;
import com.weltarix.db.LetterPref;
import com.weltarix.network.PafCallback;
import com.weltarix.network.RequestManager;
import com.weltarix.network.cartable.CartableRequests;
import com.weltarix.network.cartable.LetterContact;
import com.weltarix.network.cartable.LetterForwardInfo;
import com.weltarix.network.cartable.LetterReceiversModel;
import com.weltarix.network.cartable.LetterReplyInfo;
import com.weltarix.network.cartable.SendLetterModel;
import com.weltarix.network.cartable.SendLetterResults;
import com.weltarix.network.upload.FileInfo;
import com.weltarix.pafcoapp.R;
import com.weltarix.utilities.Cons;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

/**
 * Compose screen. With no extras it writes a new letter. Letter_gen opens it with "recId" (int)
 * and "sendMode" (Cons.SendMode.REPLY or FORWARD); a forward also brings "text" and
 * "letterAttachments" (an AttachmentBundle). Position, priority, secret class, alarm and end
 * note come from the first stored LetterPref row, as Pish_namayesh shows them.
 */
public class Send_new_msg extends Activity {

	private EditText subject, text;
	private AutoCompleteTextView txtReceiverSearch;
	private Spinner spinnerReceivers, spinnerAttachments;
	private TextView txtRecCount;
	private Button btnPreview, btnSend;
	/**
	 * Created in send and dismissed in onFinally.
	 */
	private ProgressDialog dialog;

	/** Suggestions for the receiver search box; also the list LetterContactsAdapter shows. */
	private final List<LetterContact> contacts = new ArrayList<>();
	/**
	 * Chosen receivers, kept unique by PersonelCode in addReceiver. SpinnerReceiversAdapter
	 * displays this same list.
	 */
	private final List<LetterContact> receivers = new ArrayList<>();
	/**
	 * Files to attach, filled from a forward's AttachmentBundle in onCreate and displayed by
	 * SpinnerUploadAttachmentsAdapter, whose isTemp and getForwardAttachmentIds feed send.
	 */
	private final List<FileInfo> attachments = new ArrayList<>();
	private LetterContactsAdapter contactsAdapter;
	private SpinnerReceiversAdapter receiversAdapter;
	private SpinnerUploadAttachmentsAdapter attachmentsAdapter;

	/**
	 * Receiver record id from the intent, 0 for a new letter. loadReplyInfo and loadForwardInfo
	 * query with it, and send passes it as OldLetterReceiverId.
	 */
	private int recId = 0;
	/**
	 * Stays NORMAL unless the intent carries a sendMode string; send copies it into the model.
	 */
	private String sendMode = Cons.SendMode.NORMAL;
	/** Set from the reply or forward info; 0 for a new letter. */
	private int oldLetterId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.send_new_msg);

		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");
		subject = (EditText) findViewById(R.id.send_subject);
		subject.setTypeface(face);
		txtReceiverSearch = (AutoCompleteTextView) findViewById(R.id.send_receiver_search);
		txtReceiverSearch.setTypeface(face);
		txtRecCount = (TextView) findViewById(R.id.send_rec_count);
		txtRecCount.setTypeface(face);
		spinnerReceivers = (Spinner) findViewById(R.id.send_receivers);
		text = (EditText) findViewById(R.id.send_text);
		text.setTypeface(face);
		spinnerAttachments = (Spinner) findViewById(R.id.send_attachments);
		btnPreview = (Button) findViewById(R.id.send_preview);
		btnPreview.setTypeface(face);
		btnSend = (Button) findViewById(R.id.send_letter);
		btnSend.setTypeface(face);

		// Each delete rebuilds the count label from receivers; remainingCount is not needed for
		// that.
		receiversAdapter = new SpinnerReceiversAdapter(this, R.layout.contact_spinner_layout, receivers,
				new OnDeleteClickListener() {
					@Override
					public void OnDelete(int remainingCount) {
						showReceiversCount();
					}
				});
		spinnerReceivers.setAdapter(receiversAdapter);
		// Shows a count of zero before any receiver is added.
		showReceiversCount();

		attachmentsAdapter = new SpinnerUploadAttachmentsAdapter(this, R.layout.contact_spinner_layout, attachments);
		spinnerAttachments.setAdapter(attachmentsAdapter);

		// Suggestions come from the contacts list, which searchReceivers refills in place so this
		// adapter sees the change.
		contactsAdapter = new LetterContactsAdapter(this, R.layout.spinner_row, contacts);
		txtReceiverSearch.setAdapter(contactsAdapter);
		txtReceiverSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit starts a search with the trimmed text.
				searchReceivers(s.toString().trim());
			}
		});
		txtReceiverSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addReceiver(contactsAdapter.getItem(position));
				// Clearing the box fires afterTextChanged with empty text, which sends no request.
				// It also makes any pending answer mismatch the box, so that answer is dropped.
				txtReceiverSearch.setText("");
			}
		});

		btnPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preview();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		// Without extras the screen stays in NORMAL mode with recId 0.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			recId = b.getInt("recId", 0);
			// A missing sendMode keeps NORMAL, so recId alone does not make a reply.
			if (b.getString("sendMode") != null)
				sendMode = b.getString("sendMode");
			if (Cons.SendMode.REPLY.equals(sendMode)) {
				loadReplyInfo();
			} else if (Cons.SendMode.FORWARD.equals(sendMode)) {
				// Forwarded text and attachments are filled at once from the extras; only the
				// subject and the old letter id wait for the server.
				if (b.getString("text") != null)
					text.setText(b.getString("text"));
				AttachmentBundle attachmentBundle = (AttachmentBundle) b.getSerializable("letterAttachments");
				if (attachmentBundle != null) {
					// makeFileInfo turns the bundle into FileInfo entries. The adapter is notified
					// because it shows this same list.
					attachments.addAll(attachmentBundle.makeFileInfo());
					attachmentsAdapter.notifyDataSetChanged();
				}
				loadForwardInfo();
			}
		}
	}

	// asks the server for receivers matching the typed text and offers them as suggestions
	private void searchReceivers(final String query) {
		// Empty text, for example after a pick clears the box, sends no request.
		if (query.isEmpty())
			return;
		RequestManager.getCartableRequestsInstance().getLetterReceivers(query).enqueue(new Callback<List<LetterContact>>() {
			@Override
			public void onResponse(Response<List<LetterContact>> response) {
				// An answer to an older query, or to the text a picked suggestion left, is dropped.
				if (!query.equals(txtReceiverSearch.getText().toString().trim()))
					return;
				// A rejected or empty answer keeps the previous suggestions silently; only
				// onFailure shows a toast.
				if (response.isSuccess() && response.errorBody() == null && response.body() != null) {
					contacts.clear();
					contacts.addAll(response.body());
					contactsAdapter.notifyDataSetChanged();
					// The isFinishing check keeps a late answer from opening the dropdown on an
					// activity that is closing.
					if (!contacts.isEmpty() && !isFinishing())
						txtReceiverSearch.showDropDown();
				}
			}

			@Override
			public void onFailure(Throwable t) {
				Toast.makeText(Send_new_msg.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// adds a receiver unless one with the same PersonelCode is there already
	private void addReceiver(LetterContact contact) {
		// A null contact, for example a reply info without a LetterContact, is ignored.
		if (contact == null)
			return;
		for (LetterContact item : receivers) {
			// Duplicates are matched by PersonelCode only. A contact whose PersonelCode is null
			// never matches an existing one, so it is always added.
			if (item.PersonelCode != null && item.PersonelCode.equals(contact.PersonelCode)) {
				Toast.makeText(this, "این گیرنده قبلا اضافه شده است", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		receivers.add(contact);
		receiversAdapter.notifyDataSetChanged();
		showReceiversCount();
	}

	private void showReceiversCount() {
		// Rebuilt from receivers.size() each time, so it stays correct after both adds and
		// deletes.
		txtRecCount.setText("گیرندگان: (" + receivers.size() + ")");
	}

	private void loadReplyInfo() {
		CartableRequests requests = RequestManager.getCartableRequestsInstance();
		requests.getLetterReplyInfo(recId).enqueue(new Callback<LetterReplyInfo>() {
			@Override
			public void onResponse(Response<LetterReplyInfo> response) {
				if (response.isSuccess() && response.errorBody() == null && response.body() != null) {
					LetterReplyInfo info = response.body();
					// OldLetterId is kept for send; the subject is prefilled but remains editable.
					oldLetterId = info.OldLetterId;
					subject.setText(info.Subject);
					// The replied-to contact goes through addReceiver, so if the user already
					// added that PersonelCode the duplicate toast appears instead.
					addReceiver(info.LetterContact);
				} else {
					Toast.makeText(Send_new_msg.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t) {
				Toast.makeText(Send_new_msg.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void loadForwardInfo() {
		CartableRequests requests = RequestManager.getCartableRequestsInstance();
		requests.getLetterForwardInfo(recId).enqueue(new Callback<LetterForwardInfo>() {
			@Override
			public void onResponse(Response<LetterForwardInfo> response) {
				if (response.isSuccess() && response.errorBody() == null && response.body() != null) {
					LetterForwardInfo info = response.body();
					// A forward adds no receiver here; the user picks them.
					oldLetterId = info.OldLetterId;
					subject.setText(info.Subject);
				} else {
					Toast.makeText(Send_new_msg.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t) {
				Toast.makeText(Send_new_msg.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// opens Pish_namayesh with the extras it reads, all of them strings
	private void preview() {
		// Each name gets a leading space, so receivers A and B give " A B".
		StringBuilder receiverNames = new StringBuilder();
		for (LetterContact item : receivers) {
			receiverNames.append(" ").append(item.toString());
		}
		StringBuilder attachmentNames = new StringBuilder();
		for (FileInfo item : attachments) {
			attachmentNames.append(" ").append(item.attachmentFileName);
		}
		Bundle bundle = new Bundle();
		bundle.putString("subject", subject.getText().toString());
		bundle.putString("receiver", receiverNames.toString());
		bundle.putString("letter", text.getText().toString());
		bundle.putString("attachments", attachmentNames.toString());
		bundle.putString("attCount", String.valueOf(attachments.size()));
		bundle.putString("recCount", String.valueOf(receivers.size()));
		Intent intent = new Intent(this, Pish_namayesh.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void send() {
		// The subject is trimmed, so whitespace alone counts as empty. The letter text is neither
		// trimmed nor required.
		String strSubject = subject.getText().toString().trim();
		if (strSubject.isEmpty()) {
			Toast.makeText(this, "موضوع نامه را وارد کنید", Toast.LENGTH_SHORT).show();
			return;
		}
		if (receivers.isEmpty()) {
			Toast.makeText(this, "گیرنده نامه را انتخاب کنید", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the first stored preference row is used, as in Pish_namayesh.
		List<LetterPref> prefs = App.getNewDaoSession().getLetterPrefDao().queryBuilder().limit(1).list();
		// Sending needs a stored preference row with a position, since FromPositionId has no
		// default. Preferences are read again on every send.
		if (prefs.isEmpty() || prefs.get(0).getPosition_id() == null) {
			Toast.makeText(this, "سمت را انتخاب کنید", Toast.LENGTH_LONG).show();
			return;
		}
		LetterPref pref = prefs.get(0);
		// A null has_alarm counts as false. The same flag goes on the model and on every receiver.
		boolean alarm = pref.getHas_alarm() != null && pref.getHas_alarm();

		SendLetterModel model = new SendLetterModel();
		model.SendMode = sendMode;
		model.OldLetterId = oldLetterId;
		model.OldLetterReceiverId = recId;
		model.FromPositionId = pref.getPosition_id();
		// A missing secret class or priority is sent as 0.
		model.SecretClassId = pref.getSecret_class_Id() == null ? 0 : pref.getSecret_class_Id();
		model.PriorityId = pref.getPriority_id() == null ? 0 : pref.getPriority_id();
		model.Alarm = alarm;
		model.Subject = strSubject;
		// The end note follows the text after the same separator line Pish_namayesh shows.
		String endNote = pref.getEnd_note();
		// A missing or empty end note becomes a single space, so Contents still ends with the
		// separator block. Text "Hi" gives "Hi", a line separator, the dashes, another line
		// separator and a space.
		if (endNote == null || endNote.isEmpty())
			endNote = " ";
		model.Contents = text.getText().toString() + System.getProperty("line.separator")
				+ "-------------------" + System.getProperty("line.separator") + endNote;
		// Based on the list, which includes attachments carried over from a forward's bundle.
		model.HasAttachment = !attachments.isEmpty();
		model.IsTemporary = attachmentsAdapter.isTemp();
		model.AttachmentIdsToBeForwarded = attachmentsAdapter.getForwardAttachmentIds();
		// Every receiver of a forward gets the FORWARD receive type; replies and new letters use
		// NORMAL.
		int receiveType = Cons.SendMode.FORWARD.equals(sendMode)
				? Cons.LetterReceiveType.FORWARD : Cons.LetterReceiveType.NORMAL;
		model.Receivers = new ArrayList<>();
		for (LetterContact item : receivers) {
			// PersonelCode is trimmed and parsed to the int that LetterReceiversModel takes.
			model.Receivers.add(new LetterReceiversModel(Integer.parseInt(item.PersonelCode.trim()), receiveType, alarm));
		}

		// Send stays disabled, and the dialog ignores outside touches, until onFinally, so a
		// second tap cannot post the letter twice.
		btnSend.setEnabled(false);
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.loading));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestManager.getCartableRequestsInstance().doSendLetter(model).enqueue(new PafCallback<SendLetterResults>(this) {
			@Override
			protected void onSuccessResponse(Response<SendLetterResults> response) {
				// The default success text is replaced by the server's result text when that is
				// non-empty, and the letter number is appended when present.
				SendLetterResults result = response.body();
				String message = "نامه ارسال شد";
				if (result != null) {
					if (result.result != null && !result.result.isEmpty())
						message = result.result;
					if (result.letterNumber != null)
						message += " - شماره نامه: " + result.letterNumber;
				}
				Toast.makeText(Send_new_msg.this, message, Toast.LENGTH_LONG).show();
				// The screen closes only after a successful send; on failure the user's input
				// stays in place.
				finish();
			}

			@Override
			protected void onFailureResponse(Response<SendLetterResults> response) {
				// The modelState errors say what was wrong; without them the server's Message is
				// shown.
				String errors = parseModelStateErrors();
				// When the modelState errors are non-blank, they are shown alone, trimmed.
				if (!errors.trim().isEmpty()) {
					Toast.makeText(Send_new_msg.this, errors.trim(), Toast.LENGTH_LONG).show();
				} else {
					showError(SHOW_ERROR_AS_TOAST, "Message");
					// A null getPureError falls back to the generic error toast.
					if (getPureError() == null)
						Toast.makeText(Send_new_msg.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onGeneralFailure(Throwable t) {
				Toast.makeText(Send_new_msg.this, R.string.unhanldledError, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onFinally() {
				// Undoes what send set up before the request: hides the dialog and makes Send
				// tappable again.
				dialog.dismiss();
				btnSend.setEnabled(true);
			}
		});
	}
}
