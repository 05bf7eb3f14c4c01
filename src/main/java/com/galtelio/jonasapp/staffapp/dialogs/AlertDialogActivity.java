package com.galtelio.jonasapp.staffapp.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.galtelio.jonasapp.R;

/**
 * A dialog-themed activity, so an alert can be raised from any context, the application context
 * included (callers start it with FLAG_ACTIVITY_NEW_TASK). It shows the "title", "msg" and
 * "btnText" extras; its one button closes it.
 */
public class AlertDialogActivity extends AppCompatActivity {

    private TextView mTitleText;
    private TextView mMessageText;
    private Button mButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is part of the layout, so the window's own title bar is dropped.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog_activity);

        mTitleText = (TextView) findViewById(R.id.AlertTitleText);
        mMessageText = (TextView) findViewById(R.id.AlertMessageText);
        mButton = (Button) findViewById(R.id.AlertButton);

        mTitleText.setText(getIntent().getStringExtra("title"));
        mMessageText.setText(getIntent().getStringExtra("msg"));
        mButton.setText(getIntent().getStringExtra("btnText"));

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
