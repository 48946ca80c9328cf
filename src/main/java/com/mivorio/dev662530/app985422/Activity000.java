/*
 * Shows the gallery titles as a plain list built in code, with no layout file, and starts the
 * gallery screen whose class sits at the tapped row's position.
 */
package com.mivorio.dev662530.app985422;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the galleries by their titles and opens the one chosen.
 */
public class Activity000 extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Indexed by list position, so its order must match the titles array built in onCreate: row 0
     * opens Gallery204505 and row 1 opens Gallery204507.
     */
    private static final Class<?>[] GALLERIES = {Gallery204505.class, Gallery204507.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] titles = {getString(R.string.Gallery204505_activity_title),
                getString(R.string.Gallery204507_activity_title)};
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes straight from the adapter, so a title added without a matching class
        // here would throw ArrayIndexOutOfBoundsException.
        startActivity(new Intent(this, GALLERIES[position]));
    }
}
