/*
 * Callback through which a tapped recommended book's document id is reported.
 */
package reader.recbook;

public interface OnItemClickListener {

    public void onItemClick(String docID);
}
