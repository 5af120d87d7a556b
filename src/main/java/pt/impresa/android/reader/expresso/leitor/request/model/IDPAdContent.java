package pt.impresa.android.reader.expresso.leitor.request.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Ad entry of a page or content node. The app reads none of its properties, so they are all
 * dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IDPAdContent {
}
