/*
 * Base for strategies that open a given book, with optional extras, and return a boolean.
 */
package uniform.ydcustom.base;

import android.content.Context;
import android.os.Bundle;

import uniform.ydcustom.base.entity.BookEntity;

public abstract class AbstractOpenBookBaseStrategy {


    public abstract boolean doOpenBook(final Context context, BookEntity pBook, Bundle pExtras);
}
