/*
 * Popup list of the font names in the fontsList string array. Each row is drawn in its own
 * typeface, and the current font is marked with a check. A tap passes the chosen name to the
 * FontListener. The check mark stays on the font given at construction, because the view never
 * updates fontName itself.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.sdk.R;

public class FontSelectView extends LinearLayout {

    public interface FontListener {
        void onFont(String fname);
    }

    /**
     * Compared with equals in getView; a null name leaves every row unchecked.
     */
    String fontName;

    private ListView listView;
    private FontListener listener;

    public FontSelectView(Context context, String fontName) {
        super(context);

        this.fontName = fontName;
        listView = new ListView(getContext());
        String[] fontsList = getResources().getStringArray(R.array.fontsList);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_checked, fontsList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String fname = getItem(position);
                // super.getView may reuse convertView, so both the typeface and the checked state
                // are set on every call to overwrite values left from a recycled row.
                View view = super.getView(position, convertView, parent);
                CheckedTextView textView = (CheckedTextView) view.findViewById(
                        android.R.id.text1);
                // Typeface.create treats the name as a family name, and a name the system does not
                // know gives the default typeface.
                textView.setTypeface(Typeface.create(fname, Typeface.NORMAL));
                if (fname.equals(FontSelectView.this.fontName)) {
                    textView.setChecked(true);
                } else {
                    textView.setChecked(false);
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while no listener is set.
                if (listener != null) {
                    String fName = adapter.getItem(position);
                    listener.onFont(fName);
                }
            }
        });

        addView(listView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(FontListener listener) {
        this.listener = listener;
    }
}
