/*
 * Checks ObjectsAdapter's two ways of making rows. Inflating a layout resource builds and tags a
 * row once, then reuses it when it is passed back as convertView. A subclass's getDynamicView
 * builds a new row, which is tagged on every call. The tag is whatever the ITagCreater returns for
 * the row, here its title TextView, and the items come from the list given to the constructor.
 */
package com.alrerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrerel.android.adapter.ITagCreater;
import com.alrerel.android.adapter.ObjectsAdapter;
import com.vallevel.android.pairtaxi.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObjectsAdapterTest {

    /**
     * Finds the row's R.id.text_title view; the cast assumes that id names a TextView in every
     * row.
     */
    static final ITagCreater<TextView> TITLE = new ITagCreater<TextView>() {
        @Override
        public TextView newInstance(View itemView) {
            return (TextView) itemView.findViewById(R.id.text_title);
        }
    };

    @Test
    public void rowsFromALayoutAreTaggedOnceAndReused() {
        List<String> titles = new ArrayList<String>(Arrays.asList("a", "b"));
        ObjectsAdapter<String> adapter = new ObjectsAdapter<String>(null, R.layout.item_message, titles, TITLE);
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        Object tag = row.getTag();
        assertSame(row.findViewById(R.id.text_title), tag);
        assertSame(row, adapter.getView(1, row, parent));
        assertSame("a reused row keeps its tag", tag, row.getTag());
        // The test expects the adapter to see an item added to the list after construction, so it
        // reads the list it was given.
        titles.add("c");
        assertEquals("c", adapter.getItem(2));
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void rowsBuiltByTheSubclassAreTaggedEachTime() {
        ObjectsAdapter<String> adapter = new ObjectsAdapter<String>(null, Arrays.asList("x"), TITLE) {
            @Override
            protected View getDynamicView(int position, View convertView, ViewGroup parent) {
                TextView text = new TextView(parent.getContext());
                text.setId(R.id.text_title);
                text.setText(getItem(position));
                FrameLayout row = new FrameLayout(parent.getContext());
                row.addView(text);
                return row;
            }
        };
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View first = adapter.getView(0, null, parent);
        // Passing the first row back does not stop getDynamicView from building a new one, and the
        // new row gets its own tag, which holds the item "x".
        View second = adapter.getView(0, first, parent);
        assertNotSame(first, second);
        assertEquals("x", ((TextView) second.getTag()).getText().toString());
    }
}
