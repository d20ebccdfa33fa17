/*
 * Binds each ListView row to the same index in three parallel lists. getView fills the two text
 * views from the first two lists and has Picasso load the third list's URL into the icon. The row
 * count comes from topTextList, the list handed to ArrayAdapter, so the other two lists must be at
 * least as long.
 */
package com.weltaria.indosiar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 *
 * The channel list's adapter: one row a channel, with its top text, bottom text and icon
 */
public class CustomList extends ArrayAdapter<String> {

    private final Activity context;
    private final List<String> topTextList;
    private final List<String> bottomTextList;
    private final List<String> imageidList;

    public CustomList(Activity context, List<String> topTextList, List<String> bottomTextList, List<String> imageidList) {
        super(context, R.layout.list_row, topTextList);
        this.context = context;
        this.topTextList = topTextList;
        this.bottomTextList = bottomTextList;
        this.imageidList = imageidList;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // A recycled row is reused as it is, and every field set below overwrites what it showed
        // before.
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.list_row, parent, false);
        }
        ((TextView) rowView.findViewById(R.id.topText)).setText(topTextList.get(position));
        ((TextView) rowView.findViewById(R.id.bottomText)).setText(bottomTextList.get(position));
        Picasso.with(context).load(imageidList.get(position)).into((ImageView) rowView.findViewById(R.id.icon));
        return rowView;
    }

    // empties all three lists: LoadChannelsList appends to imageidList
    @Override
    public void clear() {
        bottomTextList.clear();
        imageidList.clear();
        // super.clear() empties topTextList, the backing list, and notifies the ListView, so the
        // two side lists are emptied first.
        super.clear();
    }
}
