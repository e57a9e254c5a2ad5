// Stand-in for UMeng's social sign-in and share API: no third-party sign-in is started here, so
// there is no sign-in result to take back.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    public static UMShareAPI get(Context context) {
        // A new object each call, where UMeng's get returns one shared instance.
        return new UMShareAPI();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
