package pt.impresa.android.reader.expresso.leitor.request.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Article of a page. The app reads none of its properties, so they are all dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IDPArticle {
}
