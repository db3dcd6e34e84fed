// Stand-in for the Facebook SDK's CallbackManager (not served here): the stand-in login opens no
// Facebook screen, so no activity result ever belongs to it; LoginManager reports straight to the
// registered FacebookCallback instead.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
