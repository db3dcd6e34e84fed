/*
 * Runs the settings screen: a titled toolbar with back navigation, a toggle that stores the push
 * preference through Pref, and a button that opens an email composer for feedback. Leaving by the
 * up button or by the back key both go through onBackPressed, which plays a slide-out animation.
 */
package com.wellefen.backtc;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellefen.backtc.common.BaseActivity;
import com.wellefen.backtc.common.Pref;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingActivity extends BaseActivity {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private ToggleButton pushSwitch;
    private Button email;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);
        ButterKnife.bind(this);

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getSupportActionBar().setTitle("설 정");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pushSwitch = (ToggleButton)findViewById(R.id.push_switch);
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not write it back to Pref.
        pushSwitch.setChecked(Pref.getUsePush());
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle change is saved as soon as it happens.
                Pref.setUsePush(isChecked);
            }
        });

        email = (Button)findViewById(R.id.email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body has an empty area for the question, then a separator, a note asking the
                // user not to edit what follows, and the app version and device model.
                String versionName = "3.1.4";
                String myDeviceModel = android.os.Build.MODEL;

                String text = "문의 내용 : \n\n" ;
                text+="----------------------------------\n";
                text+="(아래 내용을 지우거나 수정하지 말아 주세요.)\n";
                text+="App Version : "+versionName+"\n";
                text+="Device : "+myDeviceModel+"\n";

                // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email;
                // the recipient, subject and body are added as extras.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { "contact@mail.example" } );
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[누하요]문의 및 피드백");
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                SettingActivity.this.startActivity(Intent.createChooser(emailIntent, "누하요 문의 하기"));

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is called after super so that the slide transition replaces the default one for the
        // closing activity.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button in the toolbar is routed to onBackPressed so it gets the same animation.
        boolean result = false;
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
