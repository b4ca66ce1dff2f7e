/*
 * Binds one book-opening strategy and a callback at construction. open passes context, entity and
 * extras to that strategy's doOpenBook and returns its result unchanged, so the strategy decides
 * whether opening is synchronous.
 */
package reader.helper.openbookstrategy;

import android.content.Context;
import android.os.Bundle;

import uniform.ydcustom.base.AbstractOpenBookBaseStrategy;
import uniform.ydcustom.base.entity.BookEntity;
import uniform.ydcustom.callback.IOpenBookCallback;

public class OpenBookStrategyExecutor {

    private AbstractOpenBookBaseStrategy strategy;
    private IOpenBookCallback callback;

    public OpenBookStrategyExecutor(AbstractOpenBookBaseStrategy strategy,IOpenBookCallback callback){
        this.strategy = strategy;
        this.callback = callback;
    }

    public boolean open(Context context, BookEntity entity,Bundle extra){
        return strategy.doOpenBook(context,entity,extra);
    }
}
