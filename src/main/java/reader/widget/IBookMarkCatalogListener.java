/*
 * Marker interface with no methods, so implementing it requires nothing.
 */
package reader.widget;

public interface IBookMarkCatalogListener {

}
