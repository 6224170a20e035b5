package com.ixnonor.crafts.exercise_activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The screen after a finished workout: it shows the pack's name (extra pack_name). */
public class ExerciseFinishActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView packName = new TextView(this);
        packName.setGravity(Gravity.CENTER);
        packName.setTextSize(24);
        packName.setText(getIntent().getStringExtra("pack_name"));
        setContentView(packName);
    }
}
