/*
 * Holds the channel list that RestApiImpl builds from the channel endpoint's data array.
 */
package eldara.business.bookshop.data.model;

import java.io.Serializable;
import java.util.List;

public class BookChannelResult implements Serializable {
    public List<BookChannelEntity> bookChannelEntityList;
}
