/*
 * Activity that only shows the splash layout.
 */
package com.sytefen;

import android.os.Bundle;

public class SplashActivity extends BaseActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_lay);
  }
}
