/*
 * Shows a titleless dialog with two option rows; each row runs the caller's listener and then
 * closes the dialog. When isForce is set the dialog can't be cancelled and its close icon is
 * hidden, leaving only the two rows to dismiss it. Title and text from the constructor replace the
 * layout's text only when non-empty.
 */
package com.valtavo.euvpn.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.euvpn.R;

public class ShareDialog extends Dialog {

    public Activity c;
    public Dialog d;
    TextView txtTitle, txtUpdateText;
    LinearLayout gplayLink, dirctLink;
    ImageView imgClose;
    View.OnClickListener gplayListener, directListener;
    private boolean isForce;
    private String title = "";
    private String updateText = "";

    public ShareDialog(Activity a, String title, String text, boolean isForce, View.OnClickListener gplayOnClickListener, View.OnClickListener directOnClickListener) {
        super(a);
        this.c = a;
        this.isForce = isForce;
        // Null title or text keeps the empty default, which onCreate then skips.
        if(title != null)
        this.title = title;
        if(text != null)
        this.updateText = text;
        gplayListener = gplayOnClickListener;
        directListener = directOnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);

        imgClose = findViewById(R.id.imgClose);
        // Forced mode blocks back-press and outside-touch cancel, and hides the close icon.
        if (isForce) {
            setCancelable(false);
            imgClose.setVisibility(View.GONE);
        }

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txtTitle = findViewById(R.id.txtTitle);
        txtUpdateText = findViewById(R.id.txtContent);

        gplayLink = findViewById(R.id.gplay);
        gplayLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's action runs first, then the dialog closes; the same order holds for
                // the direct row.
                gplayListener.onClick(v);
                dismiss();
            }
        });

        dirctLink = findViewById(R.id.direct);
        dirctLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directListener.onClick(v);
                dismiss();
            }
        });
        
        // Empty strings leave the layout's own text in place.
        if (this.title != null && !this.title.isEmpty()) {
            txtTitle.setText(this.title);
        }
        if (this.updateText != null && !this.updateText.isEmpty()) {
            txtUpdateText.setText(this.updateText);
        }

    }

}
