/*
 * Holds an array of rank entries; unlike the other models it has no JSON annotations and is not
 * Serializable.
 */
package eldara.business.bookshop.data.model;

public class BookShopRankList {
    public BookShopRankEntity[] bookShopRankEntities;
}
