/*
 * Routes an external reader link to the library or the reader screen, based on the path inside the
 * link's URI fragment, and always reports it as handled. A missing or blank fragment, or one with
 * fewer than two path segments, opens the library for the default domain. Example: fragment
 * "library/d/p/1" has segments [library, d, p, 1], so the reader opens with domain "d" and target
 * page "/d/p/1".
 */
package pt.impresa.android.reader.expresso.leitor;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.reader.expresso.R;

public class HandleExternalIdpUrl {
  public static boolean handle(Context context, String externalUrl) {
    Uri parsedExternalUrl = Uri.parse(externalUrl);
    String fragment = parsedExternalUrl.getFragment();
    if (fragment == null || fragment.trim().isEmpty()) {
      Bundle extra = new Bundle();
      extra.putString("domain", context.getString(R.string.domain_expressodiario));
      new ActivityNavigator(context, ActivityLibrary.class).setExtra(extra).execute();
    } else {
      // The fragment is parsed as a URI of its own, so its query or nested fragment part is not
      // counted among the path segments.
      Uri uri = Uri.parse(fragment);
      List<String> pathSegments = uri.getPathSegments();
      // the fragment path starts with "library", followed by the domain and the page path
      if (pathSegments.size() >= 3) {
        // The first segment is dropped whatever its value, and the domain is kept as the first
        // part of the target page, e.g. "/d/p/1".
        StringBuilder targetPageUri = new StringBuilder();
        int i = 0;
        for (String ps : pathSegments) {
          if (i == 0) {
            // skip the leading "library" segment
          } else {
            targetPageUri.append("/").append(ps);
          }
          i++;
        }
        Bundle extra = new Bundle();
        extra.putString("domain", pathSegments.get(1));
        extra.putString("targetPageUri", targetPageUri.toString());
        new ActivityNavigator(context, ActivityReader.class).setExtra(extra).execute();
      } else if (pathSegments.size() >= 2) {
        Bundle extra = new Bundle();
        extra.putString("domain", pathSegments.get(1));
        new ActivityNavigator(context, ActivityLibrary.class).setExtra(extra).execute();
      } else {
        Bundle extra = new Bundle();
        extra.putString("domain", context.getString(R.string.domain_expressodiario));
        new ActivityNavigator(context, ActivityLibrary.class).setExtra(extra).execute();
      }
    }
    return true;
  }
}
