/*
 * Shows the saved bookmark strings in a vertical list under a toolbar with an up arrow, and
 * reports a screen view to analytics when created. The up arrow behaves like the back key.
 */
package pt.impresa.android.reader.expresso.site;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Set;

import pt.impresa.android.expresso.ExpressoActionBar;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;

public class ActivityBookmarks extends ExpressoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ExpressoActionBar.builder(this)
                .withToolbar(toolbar)
                .withTitleRes(R.string.title_activity_bookmarks)
                .withTypeface(Typeface.DEFAULT)
                .withDisplayHomeAsUpEnabled(true)
                .withMenuIndicator(R.drawable.ic_action_navigation_arrow_back)
                .setup(getLayoutInflater());


        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.listView);
        // Fixed size tells the RecyclerView that adapter changes never change its own size, so it
        // can skip a full relayout.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The set is read once here, so bookmarks changed while this screen is open appear only
        // when it is created again. A missing set is passed to the adapter as null rather than an
        // empty array, and the set's iteration order becomes the list order.
        final Set<String> bookmarks = SharedPreferencesUtils.readStringSet(this, getString(R.string.bookmarks));
        RecyclerView.Adapter bookmarksAdapter = new BookmarksAdapter((bookmarks == null)
                ? null
                : bookmarks.toArray(new String[bookmarks.size()]));
        mRecyclerView.setAdapter(bookmarksAdapter);

        ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_bookmarks));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;

        // android.R.id.home is the toolbar's up arrow; routing it to onBackPressed returns to the
        // previous screen rather than a fixed parent.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
