/*
 * Contract for printers that render a JSON string under a tag and a header line.
 */
package component.toolkit.utils.logger.printer;

import android.support.annotation.Nullable;

public interface IPrinter {

	void printJson(@Nullable String tag, @Nullable String headString, @Nullable String json);

}
