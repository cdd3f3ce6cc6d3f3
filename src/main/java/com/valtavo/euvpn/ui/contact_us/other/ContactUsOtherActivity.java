/*
 * Lets the user send a free-form feedback message with a subject. Pressing send shows a progress
 * dialog. It then passes the remote logger the server found by the current server ID,
 * MainApplication.item, and the subject and message joined by a newline. The logger's callbacks
 * dismiss the progress dialog. On success they show a dialog that closes the screen; on error they
 * show a dialog that keeps the screen open for a retry.
 */
package com.valtavo.euvpn.ui.contact_us.other;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.databinding.ActivityContactUsOtherBinding;
import com.valtavo.euvpn.interfaces.LogListener;
import com.valtavo.euvpn.ui.base.MessageDialog;
import com.valtavo.euvpn.ui.base.ProgressDialog;
import com.valtavo.euvpn.utils.DataManager;
import com.valtavo.euvpn.utils.MainApplication;
import com.valtavo.euvpn.utils.RemoteLogger;

public class ContactUsOtherActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActivityContactUsOtherBinding binding;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityContactUsOtherBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        listeners();
        // Listeners are set before the dialog exists; this works because the dialog is read only
        // when send is clicked.
        initDialogs();
    }

    private void initDialogs() {
        // The null end title hides the second title part, so the verifying flag has no effect
        // here.
        progressDialog = new ProgressDialog(this, getString(R.string.please_wait_), null, getString(R.string.send_feedback), null);
    }

    private void listeners() {
        binding.imgBack.setOnClickListener(view -> finish());
        binding.btnSend.setOnClickListener(view -> {
            progressDialog.show();
            // For example, subject "Bug" and message "Crash" are sent as "Bug\nCrash".
            RemoteLogger.getInstance(this).sendContactUsMessage(DataManager.findVPNServerById(DataManager.Server_ID), MainApplication.item, binding.edtSubject.getText() + "\n" + binding.edtMessage.getText(), new LogListener() {
                @Override
                public void onLogFinished() {
                    progressDialog.dismiss();
                    MessageDialog messageDialog = new MessageDialog(ContactUsOtherActivity.this, R.drawable.ic_message_success, getString(R.string.contact_us_sent_success_title), getString(R.string.contact_us_sent_success_text));
                    messageDialog.show();
                    messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // The screen closes only after the user dismisses the success dialog.
                            finish();
                        }
                    });
                }

                @Override
                public void onLogError(Exception e) {
                    // The activity stays open and the fields are not cleared, so the user can send
                    // again.
                    progressDialog.dismiss();
                    (new MessageDialog(ContactUsOtherActivity.this, R.drawable.ic_connection_result_not_connected, getString(R.string.contact_us_sent_error_title), getString(R.string.contact_us_sent_error_text))).show();
                }
            });
        });
    }
}
