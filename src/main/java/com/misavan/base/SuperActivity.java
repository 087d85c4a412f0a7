/*
 * Activity subclass whose onCreate only delegates to the platform Activity implementation.
 */
package com.misavan.base;

import android.app.Activity;
import android.os.Bundle;

public class SuperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
