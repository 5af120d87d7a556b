/*
 * Identity shared by model objects: numeric id and last modification date.
 */
package pt.impresa.android.reader.expresso.leitor.request.model;

import java.util.Date;

public interface IDPObject {

    Integer getId();

    Date getLastModifiedDate();

}
