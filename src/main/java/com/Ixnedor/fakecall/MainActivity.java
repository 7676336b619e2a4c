/*
 * Opening screen whose only action is a start button that opens Act_Schedule.
 */
package com.Ixnedor.fakecall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class MainActivity extends AppCompatActivity {

    private Button startButton;

    private void initViews() {
        startButton = (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Act_Schedule is pushed on top of this screen, so finishing it from back returns
                // here.
                Intent intent = new Intent(getApplicationContext(),Act_Schedule.class);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initViews();

    }
}
