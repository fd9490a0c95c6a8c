/*
 * Gathers the value of every public field of R.raw by reflection into pictures, in the order
 * getFields returns them, and shows them in the mygridview grid through an anonymous adapter that
 * reads that same list. A tap sets RESULT_OK with the tapped picture's ID as a decimal string and
 * finishes, so the caller gets its answer in onActivityResult. Because the value is all digits,
 * Const.isRawFile tells it apart from a file path.
 */
package com.dorlario.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** Lets the user pick one of the app's pictures and hands back its raw resource ID under Const.SELECTEDPIC. */
public class SharePicActivity extends Activity {
    private final ArrayList<Integer> pictures = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mygridview);
        for (Field field : R.raw.class.getFields()) {
            try {
                // The fields are static, so the object argument is null; each value is an int
                // resource ID.
                pictures.add(field.getInt(null));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        GridView gridView = findViewById(R.id.myGrid);
        gridView.setAdapter(new BaseAdapter() {
            public int getCount() {
                return pictures.size();
            }

            public Object getItem(int position) {
                return pictures.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when the grid passes one; the cast holds because this
                // adapter only ever creates ImageViewExt.
                ImageViewExt imageView = convertView == null ? new ImageViewExt(SharePicActivity.this) : (ImageViewExt) convertView;
                imageView.setImageResource(pictures.get(position));
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The ID is sent as text, so an ID of 2131099648 arrives as "2131099648". A
                // cancelled pick gives no such extra.
                setResult(RESULT_OK, new Intent().putExtra(Const.SELECTEDPIC, String.valueOf(pictures.get(position))));
                finish();
            }
        });
    }
}
