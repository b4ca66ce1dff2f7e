/*
 * Declares an empty interface with no methods to implement.
 */
package eldara.business.bookshop.presentation.view.adapter;

public interface IScrollListener {

}
