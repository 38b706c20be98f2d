/*
 * Stand-in for the built-in camera barcode reader, a device that is not rebuilt here.
 * The code is typed in a text field instead of read by the camera: OK answers RESULT_OK with the
 * code under SCAN_RESULT, the key the external scanner app answers with; Cancel answers
 * RESULT_CANCELED. The AutoFocus, UseFlash and AutoCapture extras have nothing to act on.
 */
package com.ixvelio.gamemanager.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class BarcodeCaptureActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    final EditText code = new EditText(this);
    code.setInputType(InputType.TYPE_CLASS_NUMBER);
    Button ok = new Button(this);
    ok.setText(android.R.string.ok);
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code.getText().toString()));
        finish();
      }
    });
    Button cancel = new Button(this);
    cancel.setText(android.R.string.cancel);
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });
    layout.addView(code);
    layout.addView(ok);
    layout.addView(cancel);
    setContentView(layout);
  }
}
