// Stand-in for the Truecaller SDK's TrueButton (not served); only the members this app calls.
// A plain button that asks its TrueClient for the profile when tapped.
package com.truecaller.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class TrueButton extends Button {
    private TrueClient trueClient;

    public TrueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Truecaller");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trueClient != null) {
                    trueClient.getTruecallerUserProfile();
                }
            }
        });
    }

    public boolean isUsable() {
        return TrueClient.isUsable(getContext());
    }

    public void setTrueClient(TrueClient trueClient) {
        this.trueClient = trueClient;
    }
}
