/*
 * Empty serializable result handed to callers when a book unlock request succeeds.
 */
package eldara.business.listenbook.player.data.model;

import java.io.Serializable;

public class OpenBookResult implements Serializable {

	}
