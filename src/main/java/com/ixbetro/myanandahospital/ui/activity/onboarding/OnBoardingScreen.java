package com.ixbetro.myanandahospital.ui.activity.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.ui.activity.login.VLogin;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;

/**
 * First-run screen. Its button marks onboarding as done, so VMainScreen goes to the login screen
 * from then on, and opens the login screen in place of this one.
 */
public final class OnBoardingScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding_screen);

        ((Button) findViewById(R.id.btn_start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPref.INSTANCE.saveBol(SharedKey.INSTANCE.getOnBoarding(), true);
                finish();
                startActivity(new Intent(getApplicationContext(), VLogin.class));
            }
        });
    }
}
