// Stand-in for the Kakao SDK's LoginButton (not served here): a tap opens the current Session
// (see Session for the account it signs in). Left empty in a layout, it shows a plain label.
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kakao.auth.Session;

public class LoginButton extends FrameLayout {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.getCurrentSession().open();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) {
            TextView label = new TextView(getContext());
            label.setText("카카오 계정으로 로그인");
            label.setGravity(Gravity.CENTER);
            label.setPadding(24, 24, 24, 24);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
