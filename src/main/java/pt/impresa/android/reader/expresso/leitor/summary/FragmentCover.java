/*
 * Fills the cover block of an issue summary view: the edition date line, the cover image, the
 * title and the lead. bind looks up the four views in a given layout and then calls fill; fill can
 * be called again later once the views have been found. Each part is shown only when its data is
 * present and is set to GONE otherwise, and the title additionally needs singleIssue to be true.
 * The class is a plain helper, not a Fragment, and it uses its Context for resources and image
 * loading.
 */
package pt.impresa.android.reader.expresso.leitor.summary;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pt.impresa.android.reader.expresso.BuildConfig;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.model.IdpIssueSummaryModel;

public class FragmentCover {

    public TextView textEdition;

    public TextView textEditionTitle;

    public TextView textEditionLead;

    public ImageView imageCover;

    private final Context context;

    public FragmentCover(Context context) {
        this.context = context;
    }

    public void bind(View layout, IdpIssueSummaryModel.CoverModel coverModel, boolean singleIssue) {
        textEdition = (TextView) layout.findViewById(R.id.edition);
        imageCover = (ImageView) layout.findViewById(R.id.cover);
        textEditionTitle = (TextView) layout.findViewById(R.id.editionTitle);
        textEditionLead = (TextView) layout.findViewById(R.id.editionLead);

        fill(coverModel, singleIssue);
    }

    /**
     * fill depends on bind having set the view fields first. A null coverModel changes nothing, so
     * the views keep whatever state they already had.
     */
    public void fill(IdpIssueSummaryModel.CoverModel coverModel, boolean singleIssue) {
        if (coverModel != null) {

            // date is milliseconds for java.util.Date. Zero or a negative value hides the line.
            // Otherwise the text is the edition prefix, then the day, the Portuguese month name
            // and the year, all upper-cased.
            if (coverModel.date > 0) {

                SimpleDateFormat dateFormat = new SimpleDateFormat("d 'de' MMMM 'de' yyyy", new Locale("pt", "PT"));

                String editionText = "Edi\u00e7\u00e3o de " + dateFormat.format(new Date(coverModel.date));
                textEdition.setText(editionText.toUpperCase());
                textEdition.setVisibility(View.VISIBLE);
            } else {
                textEdition.setVisibility(View.GONE);
            }

            // A null, empty or whitespace-only uri hides the image. Otherwise the version suffix
            // is appended to the raw uri string with no separator added.
            if (coverModel.coverUri != null && !coverModel.coverUri.trim().isEmpty()) {

                String imageVersion = getImageVersion();
                String coverUri = coverModel.coverUri + imageVersion;

                imageCover.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(Uri.parse(coverUri))
                        .placeholder(R.drawable.default_placeholder)
                        .into(imageCover);

            } else {
                imageCover.setVisibility(View.GONE);
            }

            // The title is shown only for a single-issue cover and only when it has non-blank
            // text.
            if (singleIssue && coverModel.title != null && !coverModel.title.trim().isEmpty()) {
                textEditionTitle.setText(coverModel.title);
                textEditionTitle.setVisibility(View.VISIBLE);
            } else {
                textEditionTitle.setVisibility(View.GONE);
            }

            if (coverModel.lead != null && !coverModel.lead.trim().isEmpty()) {
                textEditionLead.setText(coverModel.lead);
                textEditionLead.setVisibility(View.VISIBLE);
            } else {
                textEditionLead.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Scales the configured base size by the screen density and appends the result to
     * BuildConfig.IMAGE_VERSION. The int cast drops fractions: for example, a base of 100 at
     * density 2.625 gives 262.5, which becomes 262.
     */
    private String getImageVersion() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int baseImageVersion = BuildConfig.IDP_SUMMARY_COVER_BASE_IMAGE_VERSION;

        int mw = (int) (baseImageVersion * metrics.density);

        return BuildConfig.IMAGE_VERSION + mw;
    }

}
