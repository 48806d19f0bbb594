package velnovan.hdvideoplayer.Splesh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import velnovan.hdvideoplayer.R;

/**
 * Opened by back on the start screen: asks whether to leave the app. Yes ends it, no goes back to
 * the start screen.
 */
public class BackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        findViewById(R.id.btn_back_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
        findViewById(R.id.btn_back_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BackActivity.this, StartBtnActivity.class));
                finish();
            }
        });
    }
}
