package com.norsavan.book.emphasis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.book.R;
import com.norsavan.book.emphasis.MainActivity;

import java.util.ArrayList;

/**
 * Shows each Phrase as a numbered card. The delete button casts the context to MainActivity, so
 * the adapter only works inside that activity.
 */
public class PhraseAdapter extends ArrayAdapter<Phrase> {

    private Context context;
    TextView rowNumberView;
    TextView titleView;
    ImageView deleteButton;
    public PhraseAdapter(Context context, ArrayList<Phrase> users) {
        super(context, 0,users);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        context=getContext();
        // Get the data item for this position
        final Phrase phrase = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.emphasis_cardview, parent, false);
            }
        // Lookup view for data population
        rowNumberView = convertView.findViewById(R.id.row);
        titleView = convertView.findViewById(R.id.title);
        deleteButton = convertView.findViewById(R.id.del_btn);
        // Populate the data into the template view using the data object
        if (phrase.rowId.equals("0")){
            titleView.setTextColor(context.getResources().getColor(R.color.deeporange));
        }else {
            titleView.setTextColor(context.getResources().getColor(R.color.green));
        }

        titleView.setText(phrase.phrase);
        // Display numbers are 1-based positions, not ids.
        rowNumberView.setText((position+1)+"");
        // The listener is set on every bind, so a reused view deletes the phrase it shows now.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              ((MainActivity)getContext()).deletePhrase(phrase.id);
            }
        });
        // Return the completed view to render on screen
        return convertView;
    }
}
