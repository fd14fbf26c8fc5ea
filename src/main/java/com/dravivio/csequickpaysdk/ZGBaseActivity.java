package com.dravivio.csequickpaysdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the quick-pay screens: each is in ActivityCollector from its creation to its destruction.
 */
public class ZGBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
