/*
 * Flattens a segment into one list of pages, in section order and then page order within each
 * section. A null segment, section list or page list is skipped, so the result is never null but
 * may be empty.
 */
package pt.impresa.android.reader.expresso.leitor;

import java.util.LinkedList;
import java.util.List;

import pt.impresa.android.reader.expresso.leitor.request.model.IDPPage;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPSection;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPSegment;

public class IssuePagesTransformer {

  public List<IDPPage> transform(IDPSegment idpSegment) {
    List<IDPPage> pages = new LinkedList<>();

    if (idpSegment != null) {
      List<IDPSection> sections = idpSegment.getSections();
      if (sections != null) {
        for (IDPSection idpSection : sections) {
          List<IDPPage> idpPages = idpSection.getPages();
          if (idpPages != null) {
            pages.addAll(idpPages);
          }
        }
      }
    }

    return pages;
  }
}
