/*
 * Shows a list of contact topics read from Configs and acts on the one the user taps. For a topic
 * marked other, it stores the topic id in MainApplication.item and replaces this screen with
 * ContactUsOtherActivity. For any other topic, it sends the topic id through RemoteLogger together
 * with the server found by DataManager.Server_ID. A progress dialog stays up until the send ends,
 * then a success or error MessageDialog appears. The back image closes the screen.
 */
package com.valtavo.euvpn.ui.contact_us;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.data.models.ContactUsModel;
import com.valtavo.euvpn.databinding.ActivityContactUsBinding;
import com.valtavo.euvpn.interfaces.LogListener;
import com.valtavo.euvpn.ui.base.MessageDialog;
import com.valtavo.euvpn.ui.base.ProgressDialog;
import com.valtavo.euvpn.ui.contact_us.other.ContactUsOtherActivity;
import com.valtavo.euvpn.utils.Configs;
import com.valtavo.euvpn.utils.DataManager;
import com.valtavo.euvpn.utils.MainApplication;
import com.valtavo.euvpn.utils.RemoteLogger;

import java.util.ArrayList;

import org.json.JSONException;

public class ContactUsActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ContactUsAdapter adapter;
    private ActivityContactUsBinding binding;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen hides the status bar while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        binding = ActivityContactUsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A failure while building the list is only printed, so the screen still opens and the
        // back button still works, possibly with an empty list.
        try {
            initRecycler();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        listeners();
        // The progress dialog is built after the adapter, but the adapter reads it only when a row
        // is tapped, which happens after onCreate has returned.
        initDialogs();
    }

    private void listeners() {
        binding.imgBack.setOnClickListener(view -> finish());
    }

    private void initDialogs() {
        progressDialog = new ProgressDialog(this, getString(R.string.please_wait_), null, getString(R.string.send_feedback), null);
    }

    private void initRecycler() throws JSONException {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        binding.recycler.setLayoutManager(manager);
        binding.recycler.setNestedScrollingEnabled(false);
        // An anonymous subclass supplies the tap behaviour that the abstract adapter leaves open.
        adapter = new ContactUsAdapter() {
            @Override
            void onItemClick(int position, ContactUsModel item) {
                progressDialog.show();
                // An other topic needs more input on the next screen, so the progress dialog just
                // shown is dismissed at once.
                if (item.other) {
                    progressDialog.dismiss();
                    // The topic id reaches the next screen through the static
                    // MainApplication.item, not an intent extra. finish() then removes this
                    // screen, so back does not return to it.
                    MainApplication.item = item.id;
                    Intent intent = new Intent(ContactUsActivity.this, ContactUsOtherActivity.class);
                    finish();
                    startActivity(intent);
                } else {
                    // Both callbacks dismiss the progress dialog before showing their result
                    // dialog, so only one of the two dialogs is visible at a time.
                    RemoteLogger.getInstance(ContactUsActivity.this).sendContactUsMessage(DataManager.findVPNServerById(DataManager.Server_ID), item.id, null, new LogListener() {
                        @Override
                        public void onLogFinished() {
                            progressDialog.dismiss();
                            (new MessageDialog(ContactUsActivity.this, R.drawable.ic_message_success, getString(R.string.contact_us_sent_success_title), getString(R.string.contact_us_sent_success_text))).show();
                        }

                        @Override
                        public void onLogError(Exception e) {
                            progressDialog.dismiss();
                            (new MessageDialog(ContactUsActivity.this, R.drawable.ic_connection_result_not_connected, getString(R.string.contact_us_sent_error_title), getString(R.string.contact_us_sent_error_text))).show();
                        }
                    });
                }
            }
        };
        binding.recycler.setAdapter(adapter);
        ArrayList<ContactUsModel> items = Configs.getInstance().getContactUsItems();
        // Clearing first leaves the adapter holding exactly the configured items.
        adapter.clear();
        adapter.addAll(items);
        // The scroll is posted so it runs after layout, and the nested scroll view starts at the
        // top.
        binding.nested.post(() -> binding.nested.scrollTo(0, 0));
    }
}
