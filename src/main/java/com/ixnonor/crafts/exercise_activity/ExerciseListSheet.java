package com.ixnonor.crafts.exercise_activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import model.ExerciseItem;

/** A sheet listing the session's exercises, as ExerciseActivity stored them under exerciseListVal. */
public class ExerciseListSheet extends BottomSheetDialogFragment {
    /** Android recreates a shown sheet through this one; the list is read through the activity it is attached to. */
    public ExerciseListSheet() {
    }

    public ExerciseListSheet(Activity activity) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = requireActivity();
        String json = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("exerciseListVal", "[]");
        List<String> titles = new ArrayList<>();
        for (ExerciseItem item : ExerciseItem.Companion.fromJson(json))
            titles.add(item.getTitle());
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        return list;
    }
}
