/*
 * Binds an IDPIssue to a library row. It builds the view holder from the row layout, then fills it
 * with the cover image, a Portuguese edition date and the issue description. A click on the row is
 * passed on to the item's own click listener, which FragmentLibrary sets.
 */
package pt.impresa.android.reader.expresso.leitor.library;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevel.android.ui.listview.RowItemHolder;
import com.brilevel.android.ui.listview.model.ListItem;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pt.impresa.android.reader.expresso.BuildConfig;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPIssue;

public class LibraryRowHolder implements RowItemHolder<IDPIssue, LibraryRowHolder.LibraryViewHolder> {

    private final Context context;

    public LibraryRowHolder(Context context) {
        this.context = context;
    }

    @Override
    public <I extends ListItem<IDPIssue, LibraryViewHolder>> int getLayout(I listItem) {
        return R.layout.frag_leitor_library_issue;
    }

    @Override
    public <I extends ListItem<IDPIssue, LibraryViewHolder>> LibraryViewHolder onCreateView(View view, I item) {
        // Looks up the child views once per inflated row so that fill can reuse them.
        LibraryViewHolder viewHolder = new LibraryViewHolder();
        viewHolder.view = view;
        viewHolder.image = (ImageView)view.findViewById(R.id.image);
        viewHolder.edition = (TextView)view.findViewById(R.id.edition);
        viewHolder.editionTitle = (TextView)view.findViewById(R.id.editionTitle);
        return viewHolder;
    }

    @Override
    public <I extends ListItem<IDPIssue, LibraryViewHolder>> void fill(LibraryViewHolder viewHolder, final I item) {
        IDPIssue idpIssue = item.getModel();

        String imageUri = idpIssue.getCoverUri() + getImageVersion();
        // The cover URL gets a size suffix from getImageVersion and is loaded asynchronously into
        // the row's image by Picasso.
        Picasso.with(context).load(Uri.parse(imageUri)).into(viewHolder.image);

        // The date is written in European Portuguese with the month spelled out, prefixed with
        // "Edição de " and then upper-cased as a whole.
        SimpleDateFormat sdf = new SimpleDateFormat("d 'de' MMMM 'de' yyyy", new Locale("pt", "PT"));
        String format = sdf.format(new Date(idpIssue.getDate()));
        String edition  = "Edição de " + format;
        viewHolder.edition.setText(edition.toUpperCase());
        viewHolder.editionTitle.setText(idpIssue.getDescription());

        // Each fill replaces the previous listener, so a reused row view always reports the item
        // it currently shows. An item with no listener ignores the click.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // we'll let the caller handle this.
                ListItem.OnItemClickListener<IDPIssue> onItemClickListener = item.getOnItemClickListener();
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(item.getModel());
                }
            }
        });
    }

    private String getImageVersion() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        int width = BuildConfig.IDP_LIBRARY_BASE_IMAGE_VERSION;
        // Scales the base width to physical pixels and truncates. A base of 100 at density 1.5
        // gives 150, which is appended as digits to BuildConfig.IMAGE_VERSION.
        int mwWidth = (int) (width * displayMetrics.density);

        return BuildConfig.IMAGE_VERSION + mwWidth;
    }

    public static class LibraryViewHolder {
        public View view;
        public ImageView image;
        public TextView edition;
        public TextView editionTitle;
    }
}
